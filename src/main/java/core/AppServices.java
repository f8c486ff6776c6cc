/*
 * Process-wide holder of string configuration and a FIFO queue of Runnables. Both are thread-safe
 * collections, and the getters return them live, not copied.
 */
package core;

import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.inject.Provider;

/**
 * The app's services: its configuration values and its queue of pending work. provider hands out
 * the current services and may be replaced, so callers look it up on each use.
 */
public final class AppServices {
    private static final AppServices INSTANCE = new AppServices();

    public static volatile Provider<AppServices> provider = () -> INSTANCE;

    /**
     * ConcurrentHashMap rejects null keys and null values with NullPointerException.
     */
    private final Map<String, String> config = new ConcurrentHashMap<>();

    /**
     * The queue never blocks: poll on an empty queue returns null instead of waiting.
     */
    private final Queue<Runnable> queue = new ConcurrentLinkedQueue<>();

    public Map<String, String> getConfig() {
        return config;
    }

    public Queue<Runnable> getQueue() {
        return queue;
    }
}
