package p4;

/** Stands in for the Play services Tasks (R8 name p4.j_2). */
public final class j_2 {
    private j_2() {
    }

    /** forResult: a task already complete with the given result. */
    public static <T> g_2<T> e(T result) {
        h_2<T> source = new h_2<>();
        source.trySetResult(result);
        return source.a;
    }
}
