package o2;

import com.google.android.datatransport.Priority;

import java.util.Arrays;
import java.util.Objects;

/**
 * Stands in for Google DataTransport's AutoValue_TransportContext (R8 name o2.i_2): the value form
 * of q_2, compared by backend name, extras and priority.
 */
public final class i_2 extends q_2 {
    private final String backendName;
    private final byte[] extras;
    private final Priority priority;

    i_2(String backendName, byte[] extras, Priority priority) {
        this.backendName = backendName;
        this.extras = extras;
        this.priority = priority;
    }

    @Override
    public String getBackendName() {
        return backendName;
    }

    @Override
    public byte[] getExtras() {
        return extras;
    }

    @Override
    public Priority getPriority() {
        return priority;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof q_2)) {
            return false;
        }
        q_2 other = (q_2) obj;
        return backendName.equals(other.getBackendName()) && Arrays.equals(extras, other.getExtras())
                && priority == other.getPriority();
    }

    @Override
    public int hashCode() {
        return Objects.hash(backendName, Arrays.hashCode(extras), priority);
    }

    @Override
    public String toString() {
        return "TransportContext(" + backendName + ", " + priority + ", " + Arrays.toString(extras) + ")";
    }

    /** The builder: a backend name, b extras, c priority; b() builds. */
    public static final class a_2 extends q_2.a_2 {
        public String a;
        public byte[] b;
        public Priority c;

        @Override
        public q_2.a_2 a(String backendName) {
            Objects.requireNonNull(backendName, "Null backendName");
            this.a = backendName;
            return this;
        }

        public q_2 b() {
            if (a == null || c == null) {
                throw new IllegalStateException("Missing required properties: backendName, priority");
            }
            return new i_2(a, b, c);
        }
    }
}
