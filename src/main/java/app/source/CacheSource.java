/*
 * Supplies the runtime cache as a ValueSupplier through one shared instance.
 */
package app.source;

import core.AppRuntime;

public final class CacheSource implements ValueSupplier {
    public static final CacheSource INSTANCE = new CacheSource();

    @Override
    public final Object get() {
        // reads ContextHolder before resolving the value
        BookListType bookListType = ContextHolder.bookListType;
        // The provider is asked on every call; this class keeps no copy of the cache.
        return AppRuntime.provider.get().getCache();
    }
}
