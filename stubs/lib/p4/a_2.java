package p4;

/** Stands in for the Play services Continuation (R8 name p4.a_2): turns a finished task into a value. */
public interface a_2<T, R> {
    R c(g_2<T> task);
}
