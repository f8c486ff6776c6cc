package app.source;

/** The type of the values the sources hand out: one shared marker the sources read first. */
public final class BookListType {
}
