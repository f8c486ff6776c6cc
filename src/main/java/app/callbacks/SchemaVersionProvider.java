/*
 * Supplies EventStoreDatabase.SCHEMA_VERSION on every get(); InstanceHolder keeps one shared
 * instance that EventStoreProvider wires in.
 */
package app.callbacks;

import javax.inject.Provider;

public final class SchemaVersionProvider implements Provider {

    @Override
    public final Object get() {
        return EventStoreDatabase.SCHEMA_VERSION;
    }

    public static final class InstanceHolder {
        public static final SchemaVersionProvider INSTANCE = new SchemaVersionProvider();
    }


}
