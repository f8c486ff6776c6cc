package app.callbacks;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Base64;

import com.google.android.datatransport.runtime.util.PriorityMapping;

import java.util.ArrayList;
import java.util.Objects;

import com.google.android.datatransport.runtime.TransportContext;

/**
 * Stands in for Google DataTransport's SQLiteEventStore (R8 name x): the database it reads and
 * writes, the id of a stored transport context, and the cursor helpers its lambdas use.
 */
public class x {
    private final SQLiteOpenHelper database;

    public x(SQLiteOpenHelper database) {
        this.database = database;
    }

    /** getDb */
    public SQLiteDatabase e() {
        return database.getWritableDatabase();
    }

    /** getTransportContextId: the row id of the context, or null when it is not stored. */
    public Long f(SQLiteDatabase db, TransportContext transportContext) {
        StringBuilder selection = new StringBuilder("backend_name = ? and priority = ?");
        ArrayList<String> selectionArgs = new ArrayList<>();
        selectionArgs.add(transportContext.getBackendName());
        selectionArgs.add(String.valueOf(PriorityMapping.toInt(transportContext.getPriority())));
        if (transportContext.getExtras() != null) {
            selection.append(" and extras = ?");
            selectionArgs.add(Base64.encodeToString(transportContext.getExtras(), Base64.DEFAULT));
        } else {
            selection.append(" and extras is null");
        }
        Cursor cursor = db.query("transport_contexts", new String[] {"_id"}, selection.toString(),
                selectionArgs.toArray(new String[0]), null, null, null);
        return n(cursor, c -> c.moveToNext() ? c.getLong(0) : null);
    }

    /** tryWithCursor: runs the function on the cursor, then closes it. */
    public static <T> T n(Cursor cursor, a_2<Cursor, T> function) {
        try {
            return function.a(cursor);
        } finally {
            cursor.close();
        }
    }

    /** The store's function interface. */
    public interface a_2<T, U> {
        U a(T input);
    }

    /** One metadata entry of an event: key and value, compared by both. */
    public static final class b_2 {
        public final String a;
        public final String b;

        public b_2(String key, String value) {
            this.a = key;
            this.b = value;
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof b_2)) {
                return false;
            }
            b_2 other = (b_2) obj;
            return a.equals(other.a) && b.equals(other.b);
        }

        @Override
        public int hashCode() {
            return Objects.hash(a, b);
        }

        @Override
        public String toString() {
            return "Metadata{key=" + a + ", value=" + b + "}";
        }
    }
}
