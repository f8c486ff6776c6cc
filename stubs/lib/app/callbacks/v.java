package app.callbacks;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Stands in for the app's R8 lambda v: s is the completion listener of the in-app review flow. The
 * flow tells nothing about whether the user reviewed, so the app simply carries on.
 */
public final class v implements OnCompleteListener<Void> {
    public static final v s = new v();

    @Override
    public void onComplete(Task<Void> task) {
    }
}
