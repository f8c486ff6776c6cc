/*
 * Declares the getters for the event store's limits and holds DEFAULT, built from the products
 * below.
 */
package app.callbacks;

/**
 * The limits of the event store. DEFAULT: 10 MB of storage, batches of 200 events, 10 s to enter a
 * critical section, events cleaned up after 7 days, 80 KB of payload per row.
 */
public abstract class EventStoreConfigs {

    /**
     * Worked out, the values are 10,485,760 bytes, 604,800,000 ms for the 7 days, and 81,920 bytes
     * per row.
     */
    public static final EventStoreConfig DEFAULT = new EventStoreConfig(
            10 * 1024 * 1024L, 200, 10_000, 7 * 24 * 60 * 60 * 1000L, 80 * 1024);

    public abstract long getMaxStorageSizeInBytes();

    public abstract int getLoadBatchSize();

    public abstract int getCriticalSectionEnterTimeoutMs();

    public abstract long getEventCleanUpAge();

    public abstract int getMaxBlobByteSizePerRow();
}
