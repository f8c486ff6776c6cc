package m7;

import android.content.Intent;

/**
 * Stands in for FCM's EnhancedIntentService (R8 name m7.j_2): counts the intents it is working on;
 * a(intent) finishes one, and finishing the last one stops the service.
 */
public class j_2 {
    public int runningTasks;
    public boolean stopped;

    /** finishTask */
    public synchronized void a(Intent intent) {
        runningTasks--;
        if (runningTasks == 0) {
            stopped = true;
        }
    }
}
