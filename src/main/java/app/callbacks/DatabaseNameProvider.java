package app.callbacks;

import a8.a_2;

public final class DatabaseNameProvider implements a_2 {

    @Override
    public final Object get() {
        // Changing this name opens a different database file and leaves the stored events in the
        // old one.
        return "com.google.android.datatransport.events";
    }

    public static final class InstanceHolder {
        public static final DatabaseNameProvider INSTANCE = new DatabaseNameProvider();


    }
}
