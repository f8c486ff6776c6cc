package app.callbacks;

import android.database.Cursor;

/** Stands in for a Google DataTransport SQLiteEventStore lambda (R8 name n_2): o moves a cursor to its next row. */
public final class n_2 {
    public static final x.a_2<Cursor, Boolean> o = Cursor::moveToNext;

    private n_2() {
    }
}
