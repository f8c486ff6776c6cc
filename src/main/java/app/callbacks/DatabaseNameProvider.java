/*
 * Supplies the fixed event database name on every get() call; InstanceHolder keeps one shared
 * provider that EventStoreProvider wires in.
 */
package app.callbacks;

import javax.inject.Provider;

public final class DatabaseNameProvider implements Provider {

    @Override
    public final Object get() {
        return "com.google.android.datatransport.events";
    }

    public static final class InstanceHolder {
        public static final DatabaseNameProvider INSTANCE = new DatabaseNameProvider();


    }
}
