package m7;

import java.util.ArrayDeque;

/**
 * Stands in for FCM's TopicsSubscriber (R8 name m7.i0_2): h is its store of pending topic
 * operations, g tells whether a topic sync is scheduled or running, and g(delay) schedules one.
 */
public class i0_2 {
    public final Store h = new Store();
    public boolean g;
    /** Delay in seconds of the last scheduled sync. */
    public long syncDelaySeconds = -1;

    /** syncWithDelaySecondsInternal */
    public synchronized void g(long delaySeconds) {
        syncDelaySeconds = delaySeconds;
        g = true;
    }

    /** The pending topic operations ("S!topic" to subscribe, "U!topic" to unsubscribe). */
    public static final class Store {
        public final ArrayDeque<String> operations = new ArrayDeque<>();

        /** getNextTopicOperation: the oldest pending operation, or null. */
        public synchronized String a() {
            return operations.peek();
        }
    }
}
