/*
 * Runs the event store against real SQLite under Robolectric, writing rows with plain SQL and
 * checking that the store's readers and queries read them back. The first test pins the default
 * config and opens a fresh store at the current schema. It then inserts one context, one event and
 * one metadata row and reads them through ROW_READER, ListenerAdapter and ReviewOrQueryCallback.
 * The second test writes a version-1 database under the store's own name and then opens the store,
 * so the upgrade runs on that file, and checks the added columns and the row that survives.
 */
package app.callbacks

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.util.Base64
import com.google.android.datatransport.runtime.TransportContext
import com.google.android.datatransport.runtime.util.PriorityMapping
import javax.inject.Provider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class EventStoreTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    /**
     * The provider is given the test application as its context; the cast fails if it returns any
     * other store type.
     */
    private fun openStore() = EventStoreProvider(Provider { context }).get() as EventStoreDatabase

    private fun transportContext(backend: String, priority: Int, extras: ByteArray?) =
        TransportContext.builder().setBackendName(backend).setPriority(PriorityMapping.valueOf(priority)).setExtras(extras).build()

    /**
     * Extras are written Base64-encoded, and the column is left out when they are null; priority 1
     * matches the contexts that transportContext builds.
     */
    private fun SQLiteDatabase.insertContext(backend: String, extras: ByteArray?) = insert("transport_contexts", null, ContentValues().apply {
        put("backend_name", backend); put("priority", 1); put("next_request_ms", 0)
        if (extras != null) put("extras", Base64.encodeToString(extras, Base64.DEFAULT))
    })

    /**
     * use closes the cursor even when the reader throws.
     */
    private fun SQLiteDatabase.readContexts() =
        rawQuery("SELECT _id, backend_name, priority, extras FROM transport_contexts", null).use { EventStoreAdapter.ROW_READER.a(it) }

    /**
     * LIMIT 0 returns no rows, but the cursor still reports the table's column names.
     */
    private fun SQLiteDatabase.columns(table: String) = rawQuery("SELECT * FROM $table LIMIT 0", null).use { it.columnNames.toList() }

    @Test
    fun freshStoreHoldsEventsThatTheReadersReadBack() {
        // Fixes all five default values exactly, so changing any default fails this test.
        assertEquals(EventStoreConfig(10485760L, 200, 10000, 604800000L, 81920), EventStoreConfigProvider.InstanceHolder.INSTANCE.get())
        val store = openStore()
        val db = store.writableDatabase
        assertEquals(EventStoreDatabase.SCHEMA_VERSION, db.version)
        val contextId = db.insertContext("cct", byteArrayOf(7, 8))
        val eventId = db.insert("events", null, ContentValues().apply {
            put("context_id", contextId); put("transport_name", "FCM"); put("timestamp_ms", 1L); put("uptime_ms", 2L)
            put("payload", byteArrayOf(1)); put("num_attempts", 0); put("payload_encoding", "proto")
        })
        db.insert("event_metadata", null, ContentValues().apply { put("event_id", eventId); put("name", "key"); put("value", "value") })

        val stored = transportContext("cct", 1, byteArrayOf(7, 8))
        // Passes only if ROW_READER decodes the Base64 extras back to the bytes 7, 8 and
        // TransportContext equality compares them by content.
        assertEquals(listOf(stored), db.readContexts())
        val metadata = HashMap<Long, MutableSet<x.b_2>>()
        db.rawQuery("SELECT event_id, name, value FROM event_metadata", null).use { ListenerAdapter(metadata, 0).a(it) }
        assertEquals(mapOf(eventId to setOf(x.b_2("key", "value"))), metadata)
        // The query finds the stored context but not one with the same backend and priority and no
        // extras, so extras are part of the match.
        assertEquals(true, ReviewOrQueryCallback(x(store), stored, 0).a(db))
        assertEquals(false, ReviewOrQueryCallback(x(store), transportContext("cct", 1, null), 0).a(db))
        store.close()
    }

    @Test
    fun olderStoreIsMigratedToTheCurrentSchema() {
        // Uses the name the store itself uses, so opening the store afterwards upgrades this very
        // file.
        val version1 = EventStoreDatabase(context, DatabaseNameProvider.InstanceHolder.INSTANCE.get() as String, 1)
        version1.writableDatabase.insertContext("old", null)
        // Closed first, so the store opens the file anew and runs the upgrade from version 1.
        version1.close()

        val store = openStore()
        val db = store.writableDatabase
        assertEquals(EventStoreDatabase.SCHEMA_VERSION, db.version)
        assertTrue(db.columns("transport_contexts").contains("extras"))
        assertTrue(db.columns("events").containsAll(listOf("payload_encoding", "inline")))
        // Sorted, so only the set of column names matters and not their order in the table.
        assertEquals(listOf("bytes", "event_id", "sequence_num"), db.columns("event_payloads").sorted())
        // The row written at version 1 survives the upgrade with null extras.
        assertEquals(listOf(transportContext("old", 1, null)), db.readContexts())
        store.close()
    }
}
