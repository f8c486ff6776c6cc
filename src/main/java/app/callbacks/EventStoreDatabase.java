/*
 * Creates and migrates the event store's SQLite schema through an ordered list of migrations.
 * onCreate and onUpgrade both hand a version range to upgrade, which runs the list entries for
 * that range in order. The version given to the constructor is both the one SQLiteOpenHelper opens
 * to and the end of a new database's range, so it may not exceed the number of migrations.
 */
package app.callbacks;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Arrays;
import java.util.List;

/**
 * The event store's SQLite database. Opening it brings the schema to the version asked for: a fresh
 * database runs every migration from the first, an older one only those above its version, in order.
 */
public final class EventStoreDatabase extends SQLiteOpenHelper {

    /** The current schema version, one per migration below. */
    public static final int SCHEMA_VERSION = 5;

    /** One schema step: the migration at index i brings the schema from version i to i + 1. */
    public interface Migration {
        void upgrade(SQLiteDatabase db);
    }

    // version 1: contexts, their events and the events' metadata
    private static final Migration CREATE_TABLES = db -> {
        // transport_contexts is referenced before it is created. SQLite checks foreign keys only
        // when rows change, so the order of these statements does not matter.
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, context_id INTEGER NOT NULL, transport_name TEXT NOT NULL, timestamp_ms INTEGER NOT NULL, uptime_ms INTEGER NOT NULL, payload BLOB NOT NULL, code INTEGER, num_attempts INTEGER NOT NULL, FOREIGN KEY (context_id) REFERENCES transport_contexts(_id) ON DELETE CASCADE)");
        db.execSQL("CREATE TABLE event_metadata (_id INTEGER PRIMARY KEY, event_id INTEGER NOT NULL, name TEXT NOT NULL, value TEXT NOT NULL, FOREIGN KEY (event_id) REFERENCES events(_id) ON DELETE CASCADE)");
        db.execSQL("CREATE TABLE transport_contexts (_id INTEGER PRIMARY KEY, backend_name TEXT NOT NULL, priority INTEGER NOT NULL, next_request_ms INTEGER NOT NULL)");
        db.execSQL("CREATE INDEX events_backend_id on events(context_id)");
        db.execSQL("CREATE UNIQUE INDEX contexts_backend_priority on transport_contexts(backend_name, priority)");
    };

    // version 4: payloads above the per-row blob size are split into event_payloads rows
    private static final Migration ADD_PAYLOAD_TABLE = db -> {
        // Rows already stored get inline = 1, the default of the new NOT NULL column.
        db.execSQL("ALTER TABLE events ADD COLUMN inline BOOLEAN NOT NULL DEFAULT 1");
        db.execSQL("DROP TABLE IF EXISTS event_payloads");
        db.execSQL("CREATE TABLE event_payloads (sequence_num INTEGER NOT NULL, event_id INTEGER NOT NULL, bytes BLOB NOT NULL, FOREIGN KEY (event_id) REFERENCES events(_id) ON DELETE CASCADE, PRIMARY KEY (sequence_num, event_id))");
    };

    // version 5: the client metrics of MetricsStore (dropped events and the last metrics upload)
    private static final Migration ADD_METRICS_TABLES = db -> {
        db.execSQL("DROP TABLE IF EXISTS log_event_dropped");
        db.execSQL("DROP TABLE IF EXISTS global_log_event_state");
        db.execSQL("CREATE TABLE log_event_dropped (log_source VARCHAR(45) NOT NULL, reason INTEGER NOT NULL, events_dropped_count BIGINT NOT NULL, PRIMARY KEY(log_source, reason))");
        db.execSQL("CREATE TABLE global_log_event_state (last_metrics_upload_ms BIGINT PRIMARY KEY)");
        // Seeds the single row with the migration time as the last metrics upload.
        db.execSQL("INSERT INTO global_log_event_state VALUES (?)", new Object[] {System.currentTimeMillis()});
    };

    /**
     * Versions 2 and 3 come from the two INSTANCE migrations. A new step goes at the end, and
     * SCHEMA_VERSION then grows by one to match the list size.
     */
    static final List<Migration> MIGRATIONS = Arrays.asList(
            CREATE_TABLES,
            AddExtrasColumnMigration.INSTANCE,
            AddPayloadEncodingMigration.INSTANCE,
            ADD_PAYLOAD_TABLE,
            ADD_METRICS_TABLES);

    private final int schemaVersion;

    public EventStoreDatabase(Context context, String name, int schemaVersion) {
        super(context, name, null, schemaVersion);
        this.schemaVersion = schemaVersion;
    }

    /**
     * Runs on every open, before onCreate or onUpgrade. SQLite leaves foreign keys off by default,
     * and without this the ON DELETE CASCADE clauses would not act.
     */
    @Override
    public void onConfigure(SQLiteDatabase db) {
        // events and metadata go with their context
        db.setForeignKeyConstraintsEnabled(true);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A new database starts from version 0, so opening at 5 runs all five migrations.
        upgrade(db, 0, schemaVersion);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        upgrade(db, oldVersion, newVersion);
    }

    private static void upgrade(SQLiteDatabase db, int fromVersion, int toVersion) {
        // Checked before any step runs, so a version that is too high changes nothing; toVersion 6
        // with five migrations throws. A fromVersion at or above toVersion runs no step at all.
        if (toVersion > MIGRATIONS.size()) {
            throw new IllegalArgumentException("Migration from " + fromVersion + " to " + toVersion
                    + " was requested, but only " + MIGRATIONS.size() + " migrations are provided");
        }
        // Going from 3 to 5 runs indices 3 and 4: ADD_PAYLOAD_TABLE, then ADD_METRICS_TABLES.
        for (int version = fromVersion; version < toVersion; version++) {
            MIGRATIONS.get(version).upgrade(db);
        }
    }
}
