package app.callbacks;

/**
 * Stands in for the app's R8 lambda v: s is the completion listener of the in-app review flow. The
 * flow tells nothing about whether the user reviewed, so the app simply carries on.
 */
public final class v implements p4.c_2<Object> {
    public static final v s = new v();

    @Override
    public void f(p4.g_2<Object> task) {
    }
}
