package p4;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the Play services Task (R8 name p4.g_2): a result or a failure that arrives once,
 * with listeners called on completion.
 */
public class g_2<T> {
    private boolean complete;
    private T result;
    private Exception exception;
    private final List<c_2<T>> listeners = new ArrayList<>();

    /** isSuccessful: complete without a failure. */
    public synchronized boolean m() {
        return complete && exception == null;
    }

    /** getResult */
    public synchronized T i() {
        if (exception != null) {
            throw new IllegalStateException(exception);
        }
        return result;
    }

    /** getException */
    public synchronized Exception h() {
        return exception;
    }

    /** addOnCompleteListener: called at once when the task is already complete. */
    public g_2<T> b(c_2<T> listener) {
        synchronized (this) {
            if (!complete) {
                listeners.add(listener);
                return this;
            }
        }
        listener.f(this);
        return this;
    }

    /** Completes the task once; a second completion is ignored and returns false. */
    boolean complete(T result, Exception exception) {
        List<c_2<T>> toCall;
        synchronized (this) {
            if (complete) {
                return false;
            }
            complete = true;
            this.result = result;
            this.exception = exception;
            toCall = new ArrayList<>(listeners);
            listeners.clear();
        }
        for (c_2<T> listener : toCall) {
            listener.f(this);
        }
        return true;
    }
}
