/*
 * Supplies the configuration object as a ValueSupplier through one shared instance.
 */
package app.source;

import core.AppServices;

public final class ConfigSource implements ValueSupplier {
    public static final ConfigSource INSTANCE = new ConfigSource();

    @Override
    public final Object get() {
        // reads ContextHolder before resolving the value
        BookListType bookListType = ContextHolder.bookListType;
        // Unlike the cache supplier, this goes through AppServices rather than AppRuntime, and
        // asks afresh on each call.
        return AppServices.provider.get().getConfig();
    }
}
