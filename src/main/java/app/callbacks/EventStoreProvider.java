/*
 * Builds a new EventStoreDatabase on every get() from three providers: the injected application
 * context, the fixed database name and the schema version. The constructor takes only the context
 * provider and wires the name and version providers from their shared singletons.
 */
package app.callbacks;

import android.content.Context;

import javax.inject.Provider;

public final class EventStoreProvider implements Provider {
    public final Provider<Context> applicationContext;
    public final Provider<String> databaseName;
    public final Provider<Integer> schemaVersion;

    @Override
    public final Object get() {

        Context context = applicationContext.get();
        String name = databaseName.get();
        // Unboxing here throws if the version provider returns null.
        int intValue = schemaVersion.get().intValue();
        return new EventStoreDatabase(context, name, intValue);
    }


    public EventStoreProvider(Provider applicationContext) {
        DatabaseNameProvider databaseNameProvider = DatabaseNameProvider.InstanceHolder.INSTANCE;
        SchemaVersionProvider schemaVersionProvider = SchemaVersionProvider.InstanceHolder.INSTANCE;
        this.applicationContext = applicationContext;
        this.databaseName = databaseNameProvider;
        this.schemaVersion = schemaVersionProvider;
    }
}
