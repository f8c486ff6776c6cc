/*
 * Exposes one BookListType instance, created when this class initializes, to every reader.
 */
package app.source;

/**
 * Holds what the sources read before they resolve a value; reading it loads this class first.
 */
public final class ContextHolder {
    public static final BookListType bookListType = new BookListType();

    private ContextHolder() {
    }
}
