package p4;

/** Stands in for the Play services TaskCompletionSource (R8 name p4.h_2): completes its task a. */
public class h_2<T> {
    public final g_2<T> a = new g_2<>();

    /** trySetResult */
    public boolean trySetResult(T result) {
        return a.complete(result, null);
    }

    /** trySetException */
    public boolean trySetException(Exception exception) {
        return a.complete(null, exception);
    }
}
