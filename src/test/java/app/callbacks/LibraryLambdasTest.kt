/*
 * Calls several callback classes directly through the library interfaces they implement, each
 * built with a second argument of 0, and checks their effect on real library objects. The cases
 * cover a report file after a send, an analytics proxy and its breadcrumb handlers, a scheduled
 * future, FirebaseMessaging's topic sync, the JSON reader for a crash thread, and the protobuf
 * encoder. Each test builds its own objects, so the tests share no state.
 */
package app.callbacks

import android.os.Bundle
import android.util.JsonReader
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import com.google.firebase.crashlytics.internal.breadcrumbs.BreadcrumbHandler
import com.google.firebase.crashlytics.internal.breadcrumbs.DisabledBreadcrumbSource
import com.google.firebase.crashlytics.internal.common.CrashlyticsReportWithSessionId
import com.google.firebase.crashlytics.internal.model.CrashlyticsReport
import com.google.firebase.messaging.reporting.MessagingClientEvent
import com.google.firebase.messaging.reporting.MessagingClientEventExtension
import java.io.File
import java.io.IOException
import java.io.StringReader
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LibraryLambdasTest {

    @Test
    fun sentReportDeletesItsFileAndAFailedSendKeepsIt() {
        val file = File.createTempFile("report", ".json")
        // getReport throws, so the test also proves that the callback never calls it.
        val sent = object : CrashlyticsReportWithSessionId() {
            override fun getReport(): CrashlyticsReport = throw UnsupportedOperationException()
            override fun getSessionId() = "session"
            override fun getReportFile() = file
        }
        // A failed task gives false and leaves the file in place; this case runs first so that the
        // file still exists for the success case.
        assertEquals(false, DispatchingCallback(Any(), 0).then(TaskCompletionSource<Any?>().apply { trySetException(IOException()) }.task))
        assertTrue(file.exists())
        // A successful task that carries the report gives true and deletes the report's file.
        assertEquals(true, DispatchingCallback(Any(), 0).then(Tasks.forResult<Any?>(sent)))
        assertFalse(file.exists())
    }

    @Test
    fun analyticsProxyForwardsEventsAndQueuesBreadcrumbHandlersWhileDisabled() {
        val logged = mutableListOf<Bundle?>()
        // The first argument records each Bundle it is given; the breadcrumb source is the
        // disabled one.
        val proxy = k6.a_2({ logged += it }, DisabledBreadcrumbSource())
        val bundle = Bundle()
        DispatchingCallback(proxy, 0).e(bundle)
        // assertSame shows that the very same Bundle is forwarded, not a copy.
        assertSame(bundle, logged.single())
        val handler = BreadcrumbHandler { }
        // With the source disabled, the handler is expected to be kept in a list rather than
        // passed on.
        ListenerAdapter(proxy, 0).registerBreadcrumbHandler(handler)
        assertEquals(listOf(handler), proxy.c)
    }

    @Test
    fun completedTaskCancelsTheScheduledFuture() {
        val executor = Executors.newSingleThreadScheduledExecutor()
        // An hour-long delay means the future cannot have run before the check.
        val future = executor.schedule({}, 1, TimeUnit.HOURS)
        // The task's result, null here, does not matter; completing at all cancels the future.
        DispatchingCallback(future, 0).onComplete(Tasks.forResult<Any?>(null))
        assertTrue(future.isCancelled)
        executor.shutdownNow()
    }

    @Test
    fun topicSyncStartsOnlyWithPendingOperationsAndNoSyncRunning() {
        // Sets up the Firebase init provider under the app's authority so that getInstance finds a
        // default app.
        org.robolectric.Robolectric.setupContentProvider(
            com.google.firebase.provider.FirebaseInitProvider::class.java, "de.lordenor.buchfreund.firebaseinitprovider")
        val messaging = com.google.firebase.messaging.FirebaseMessaging.getInstance()
        messaging.isAutoInitEnabled = true
        val subscriber = m7.i0_2()
        ListenerAdapter(messaging, 0).onSuccess(subscriber)
        assertFalse(subscriber.g)
        // Adds one pending operation; the string is only test data.
        subscriber.h.operations.add("S!angebote")
        ListenerAdapter(messaging, 0).onSuccess(subscriber)
        assertTrue(subscriber.g)
        assertEquals(0L, subscriber.syncDelaySeconds)
        // A delay set by hand before the call stays at 30, so this call does not reset it.
        subscriber.syncDelaySeconds = 30
        ListenerAdapter(messaging, 0).onSuccess(subscriber)
        assertEquals(30L, subscriber.syncDelaySeconds)
        // With auto-init turned off, the same call leaves the checked state false although an
        // operation is still pending.
        messaging.isAutoInitEnabled = false
        subscriber.g = false
        ListenerAdapter(messaging, 0).onSuccess(subscriber)
        assertFalse(subscriber.g)
    }

    @Test
    fun threadReaderParsesAThreadWithItsFrames() {
        // The unknown key must be skipped without an error; the frame carries pc, symbol, file,
        // offset and importance.
        val json = """{"name":"main","importance":4,"unknown":[1],"frames":[{"pc":16,"symbol":"a.B.c","file":"B.java","offset":3,"importance":4}]}"""
        val thread = ThreadInfoAdapter.THREAD_READER.d(JsonReader(StringReader(json))) as CrashlyticsReport.Session.Event.Application.Execution.Thread
        assertEquals("main", thread.name)
        assertEquals(4, thread.importance)
        assertEquals("a.B.c", thread.frames.single().symbol)
    }

    @Test
    fun encoderWritesTheMessagesProtobufBytes() {
        val message = MessagingClientEventExtension.newBuilder().setMessagingClientEvent(
            MessagingClientEvent.newBuilder().setProjectNumber(42).setMessageId("m1").setPackageName("de.lordenor.buchfreund").build()
        ).build()
        // The bytes must equal protobuf's own toByteArray; isNotEmpty rules out a match between
        // two empty arrays.
        val bytes = EventStoreAdapter.PROTO_ENCODER.a(message) as ByteArray
        assertTrue(bytes.isNotEmpty())
        assertArrayEquals(message.toByteArray(), bytes)
    }
}
