/*
 * Upgrades the event database schema by adding a payload_encoding TEXT column to the events table;
 * SQLite fills existing rows with NULL there.
 */
package app.callbacks;

import android.database.sqlite.SQLiteDatabase;

public final class AddPayloadEncodingMigration implements EventStoreDatabase.Migration {

	public static final AddPayloadEncodingMigration INSTANCE = new AddPayloadEncodingMigration();

	@Override
	public final void upgrade(SQLiteDatabase db) {
		db.execSQL("ALTER TABLE events ADD COLUMN payload_encoding TEXT");
	}
}
