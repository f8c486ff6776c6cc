/*
 * Upgrades the event database schema by adding an extras BLOB column to transport_contexts and
 * moving its unique index to cover backend_name, priority and extras together.
 */
package app.callbacks;

import android.database.sqlite.SQLiteDatabase;

public final class AddExtrasColumnMigration implements EventStoreDatabase.Migration {

	public static final AddExtrasColumnMigration INSTANCE = new AddExtrasColumnMigration();

	@Override
	public final void upgrade(SQLiteDatabase db) {
		db.execSQL("ALTER TABLE transport_contexts ADD COLUMN extras BLOB");
		db.execSQL("CREATE UNIQUE INDEX contexts_backend_priority_extras on transport_contexts(backend_name, priority, extras)");
		// The old index is dropped only after the wider one exists, so the contexts table is never
		// left without a unique index.
		db.execSQL("DROP INDEX contexts_backend_priority");
	}
}
