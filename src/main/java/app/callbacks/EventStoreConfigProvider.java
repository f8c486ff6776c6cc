/*
 * Injection provider that returns the shared EventStoreConfigs.DEFAULT on every get(), failing
 * with a NullPointerException if that default is null.
 */
package app.callbacks;

import java.util.Objects;

import javax.inject.Provider;

public final class EventStoreConfigProvider implements Provider {

    @Override
    public final Object get() {
        EventStoreConfig eventStoreConfig = EventStoreConfigs.DEFAULT;
        Objects.requireNonNull(eventStoreConfig, "Cannot return null from a non-@Nullable @Provides method");
        return eventStoreConfig;
    }

    public static final class InstanceHolder {
        /**
         * Created once, when InstanceHolder is first used.
         */
        public static final EventStoreConfigProvider INSTANCE;

        static {
            INSTANCE = new EventStoreConfigProvider();
        }
    }
}
