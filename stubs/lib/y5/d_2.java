package y5;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

/**
 * Stands in for Play's review result receiver (R8 name y5.d_2): the review dialog reports back
 * here, which completes the review flow's task.
 */
public class d_2 extends ResultReceiver {
    private final p4.h_2<Object> taskCompletionSource;

    @SuppressWarnings("unchecked")
    public d_2(Handler handler, p4.h_2 taskCompletionSource) {
        super(handler);
        this.taskCompletionSource = taskCompletionSource;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        taskCompletionSource.trySetResult(null);
    }
}
