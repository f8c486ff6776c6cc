package o2;

import com.google.android.datatransport.Priority;

/**
 * Stands in for Google DataTransport's TransportContext (R8 name o2.q_2): the backend name, priority
 * and extras that the event store keys its contexts by.
 */
public abstract class q_2 {

    public abstract String getBackendName();

    public abstract byte[] getExtras();

    public abstract Priority getPriority();

    /** builder(): a builder with the default priority. */
    public static a_2 a() {
        i_2.a_2 builder = new i_2.a_2();
        builder.c = Priority.DEFAULT;
        return builder;
    }

    /** The context builder. */
    public abstract static class a_2 {
        /** setBackendName */
        public abstract a_2 a(String backendName);
    }
}
