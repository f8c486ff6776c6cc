package app.callbacks;

/** The function interfaces the event store's cursor readers implement. */
public final class Contracts {

    private Contracts() {
    }

    /** Reads what it needs from a cursor and returns it. */
    public interface CursorConsumer {
        Object a(Object cursor);
    }
}
