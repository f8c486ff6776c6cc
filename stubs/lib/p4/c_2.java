package p4;

/** Stands in for the Play services OnCompleteListener (R8 name p4.c_2). */
public interface c_2<T> {
    void f(g_2<T> task);
}
