/*
 * Supplies the queue object from AppServices as a ValueSupplier through one shared instance.
 */
package app.source;

import core.AppServices;

public final class QueueSource implements ValueSupplier {
    public static final QueueSource INSTANCE = new QueueSource();

    @Override
    public final Object get() {
        // reads ContextHolder before resolving the value
        BookListType bookListType = ContextHolder.bookListType;
        // This is looked up on each call, so the result is whatever provider.get() returns at that
        // moment.
        return AppServices.provider.get().getQueue();
    }
}
