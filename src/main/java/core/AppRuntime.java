/*
 * Process-wide holder of a concurrent cache, reached through a replaceable provider.
 */
package core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Provider;

/**
 * The app's runtime: holds its shared cache. provider hands out the current runtime and may be
 * replaced, so callers look it up on each use.
 */
public final class AppRuntime {
    private static final AppRuntime INSTANCE = new AppRuntime();

    /**
     * volatile makes a replaced provider visible to all threads. By default the provider always
     * returns the same instance.
     */
    public static volatile Provider<AppRuntime> provider = () -> INSTANCE;

    private final Map<String, Object> cache = new ConcurrentHashMap<>();

    public Map<String, Object> getCache() {
        return cache;
    }
}
