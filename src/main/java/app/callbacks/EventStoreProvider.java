package app.callbacks;

import android.content.Context;

import a8.a_2;

public final class EventStoreProvider implements a_2 {
    public final a_2<Context> applicationContext;
    public final a_2<String> databaseName;
    public final a_2<Integer> schemaVersion;

    /**
     * Builds a new EventStoreDatabase on every call. Only the context varies, because the name and
     * version come from fixed singletons.
     */
    @Override
    public final Object get() {

        Context context = applicationContext.get();
        String name = databaseName.get();
        int intValue = schemaVersion.get().intValue();
        return new EventStoreDatabase(context, name, intValue);
    }


    /**
     * Only the application context is injected here.
     */
    public EventStoreProvider(a_2 applicationContext) {
        DatabaseNameProvider databaseNameProvider = DatabaseNameProvider.InstanceHolder.INSTANCE;
        SchemaVersionProvider schemaVersionProvider = SchemaVersionProvider.InstanceHolder.INSTANCE;
        this.applicationContext = applicationContext;
        this.databaseName = databaseNameProvider;
        this.schemaVersion = schemaVersionProvider;
    }
}
