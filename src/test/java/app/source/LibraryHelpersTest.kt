/*
 * Checks small library helpers by what they observably do: a buffer rewinder, a byte-array
 * resource, DependencyGraph, and the singleton sources that read from the current AppServices and
 * AppRuntime providers. DependencyGraph is used two ways, as an edge map walked depth-first and as
 * a node built from a throwable chain. The tests need no Android runtime. They share no state
 * except the global AppServices provider, which one test swaps and then restores.
 */
package app.source

import androidx.collection.SimpleArrayMap
import app.diagnostics.DependencyGraph
import com.google.firebase.crashlytics.internal.stacktrace.StackTraceTrimmingStrategy
import core.AppRuntime
import core.AppServices
import io.buffer.ByteArrayResource
import io.buffer.ByteBufferRewinder
import java.nio.ByteBuffer
import javax.inject.Provider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test

class LibraryHelpersTest {

    @Test
    fun byteBufferIsRewoundForEveryReaderAndBytesKeepTheirSize() {
        val buffer = ByteBuffer.wrap(byteArrayOf(1, 2, 3))
        // Two reads move the position to 2, so the later check for position 0 passes only if the
        // rewinder reset it.
        buffer.get()
        buffer.get()
        val rewinder = ByteBufferRewinder.Factory().build(buffer)
        // The rewinder returns the same buffer instance, rewound in place, not a new one.
        assertSame(buffer, rewinder.rewindAndGet())
        assertEquals(0, buffer.position())
        assertEquals(5, ByteArrayResource(ByteArray(5)).size)
    }

    @Test
    fun graphIsSortedDependenciesFirstAndACycleIsRefused() {
        val graph = DependencyGraph()
        @Suppress("UNCHECKED_CAST")
        val edges = graph.classNameOrGraph as SimpleArrayMap<Any, ArrayList<Any>>
        edges.put("a", arrayListOf("b", "c"))
        edges.put("b", arrayListOf("c"))
        val sorted = ArrayList<Any>()
        graph.visit("a", sorted, HashSet<Any>())
        // Post-order: a needs b and c, and b needs c, so c is added first, then b, then a; c is
        // added once although it is reached twice.
        assertEquals(listOf("c", "b", "a"), sorted)
        // Adding c to a closes the cycle a, b, c, a, and visit must throw rather than recurse
        // without end.
        edges.put("c", arrayListOf("a"))
        assertThrows(RuntimeException::class.java) { graph.visit("a", ArrayList<Any>(), HashSet<Any>()) }
    }

    @Test
    fun throwableChainKeepsEachCauseWithItsTrimmedStack() {
        val error = RuntimeException("outer", IllegalStateException("inner"))
        // The strategy keeps only the first frame, so the stored trace has length 1 however deep
        // the real stack is.
        val node = DependencyGraph(error, StackTraceTrimmingStrategy { it.take(1).toTypedArray() })
        assertEquals("outer", node.messageOrPool)
        assertEquals(1, (node.stackTraceOrList as Array<*>).size)
        val cause = node.causeOrSet as DependencyGraph
        assertEquals(IllegalStateException::class.java.name, cause.classNameOrGraph)
        assertEquals("inner", cause.messageOrPool)
        // The chain stops at the throwable that has no cause, which leaves causeOrSet null.
        assertNull(cause.causeOrSet)
    }

    @Test
    fun suppliersHandOutTheCurrentRuntimesAndServicesValues() {
        // The global provider is saved here and restored in finally, so later tests see the
        // original services.
        val previous = AppServices.provider
        val services = AppServices()
        AppServices.provider = Provider { services }
        try {
            assertSame(services.config, ConfigSource.INSTANCE.get())
            assertSame(services.queue, QueueSource.INSTANCE.get())
        } finally {
            AppServices.provider = previous
        }
        // This check runs after the restore because CacheSource reads AppRuntime's provider, which
        // this test never replaces.
        assertSame(AppRuntime.provider.get().cache, CacheSource.INSTANCE.get())
    }
}
