/*
 * Plain JVM tests of the scheduling pieces: single completion of DeferredTask; order, growth and
 * user counting of the task loop's queue; PriorityHeap with nodes that track their own slot; and
 * the thread-context update and restore helpers. The private classes are probes. Recording logs
 * what onCompleted receives, Node orders by an int and carries the heap and index fields that the
 * heap maintains, and Named logs each update and restore. The test that fails a task swaps the
 * thread's uncaught exception handler and puts it back in finally, so no state leaks into later
 * tests.
 */
package app.scheduling

import java.io.IOException
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.ThreadContextElement
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import v8.HeapNode
import v8.NO_THREAD_ELEMENTS
import v8.PriorityHeap
import v8.ThreadContextState
import v8.restoreThreadContext
import v8.updateThreadContext

class SchedulingTest {

    private class Recording : DeferredTask<Int>() {
        val completed = mutableListOf<Any?>()
        override fun onCompleted(value: Any?) { completed += value }
    }

    private class Node(val value: Int) : HeapNode, Comparable<Node> {
        override var heap: PriorityHeap<*>? = null
        override var index = -1
        override fun compareTo(other: Node) = value.compareTo(other.value)
    }

    private class Named(val name: String, val log: MutableList<String>) : ThreadContextElement<String> {
        /**
         * Each instance has its own key object, so two Named elements in one context do not
         * replace each other, as elements with equal keys would.
         */
        override val key: CoroutineContext.Key<*> = object : CoroutineContext.Key<Named> {}
        /**
         * Returns "old " plus the name as the saved state, so the restore log shows which state
         * came back.
         */
        override fun updateThreadContext(context: CoroutineContext): String { log += "update $name"; return "old $name" }
        override fun restoreThreadContext(context: CoroutineContext, oldState: String) { log += "restore $oldState" }
    }

    @Test
    fun deferredTaskCompletesOnceWithAValueOrAFailure() {
        val task = Recording()
        assertTrue(task.isActive)
        task.resumeWith(Result.success(5))
        // After success the state is the raw value, 5.
        assertEquals(5, task.state)
        assertEquals(listOf<Any?>(5), task.completed)
        assertFalse(task.isActive)
        // A second completion throws IllegalStateException, and the value 5 stands.
        assertThrows(IllegalStateException::class.java) { task.resumeWith(Result.success(6)) }

        val failing = Recording()
        val error = IOException("lost")
        val reported = mutableListOf<Throwable>()
        val thread = Thread.currentThread()
        val previous = thread.uncaughtExceptionHandler
        // The failure is expected to reach this thread's handler, so the handler is replaced to
        // record it.
        thread.uncaughtExceptionHandler = Thread.UncaughtExceptionHandler { _, e -> reported += e }
        try {
            failing.resumeWith(Result.failure(error))
        } finally {
            thread.uncaughtExceptionHandler = previous
        }
        // On failure the state is a Failure wrapper whose cause is the very same exception and
        // which is marked handled; onCompleted receives the wrapper, not the exception.
        val failure = failing.state as Failure
        assertSame(error, failure.jobCancellationCause)
        assertTrue(failure.handled)
        assertEquals(listOf<Throwable>(error), reported)
        assertEquals(listOf<Any?>(failure), failing.completed)
    }

    @Test
    fun taskQueueRunsTasksInOrderGrowsWhenFullAndCountsItsUsers() {
        // The loop is bound to the test thread, so runNextTask runs tasks right here.
        val loop = ThreadBackedLoop(Thread.currentThread())
        val ran = mutableListOf<Int>()
        fun add(i: Int) = loop.enqueue(object : Task<Unit>() { override fun run() { ran += i } })
        (0 until 3).forEach(::add)
        // Runs task 0, which leaves tasks 1 and 2 waiting and moves head past the first slot.
        assertTrue(loop.runNextTask())
        (3 until 20).forEach(::add) // 19 waiting with head at 1: the ring doubles and unwraps
        // 19 tasks do not fit in 16 slots, so one doubling to 32 is enough.
        assertEquals(32, loop.queue!!.elements.size)
        while (loop.runNextTask()) { }
        // The order stays 0 to 19 across the growth.
        assertEquals((0 until 20).toList(), ran)

        loop.updateCount(true)
        loop.updateCount(true)
        loop.updateCount(false)
        // The exact value pins down how two increments and one decrement change count.
        assertEquals(8589934593L, loop.count)
        assertTrue(loop.hasPendingWork())
        loop.tryShutdown()
        loop.tryShutdown()
        // After two tryShutdown calls, count is 1 and hasPendingWork turns false.
        assertEquals(1L, loop.count)
        assertFalse(loop.hasPendingWork())
    }

    @Test
    fun heapKeepsOrderAndIndicesAndRemovesByIndex() {
        val heap = PriorityHeap<Node>()
        val nodes = listOf(5, 3, 8, 1, 9, 2, 7).map(::Node)
        nodes.forEach(heap::add)
        // Seven values are inserted unsorted; peek returns the smallest without removing it.
        assertEquals(1, heap.peek()!!.value)
        val slots = { (heap as PriorityHeap<*>).heap!! } // the slots are a HeapNode array
        // Every node's index must point at its own slot in the raw array.
        nodes.forEach { assertSame(it, slots()[it.index]) }
        // Removing 8 by its index sets its index to -1 and its heap to null, so it no longer
        // claims a slot.
        val removed = heap.removeAt(nodes[2].index)
        assertEquals(8, removed.value)
        assertEquals(-1, removed.index)
        assertNull(removed.heap)
        // Nodes moved to fill the gap have their indices updated as well.
        nodes.filter { it !== removed }.forEach { assertSame(it, slots()[it.index]) }
        // generateSequence stops at the first null from poll, so this drains the heap in ascending
        // order.
        assertEquals(listOf(1, 2, 3, 5, 7, 9), generateSequence { heap.poll() }.map { it.value }.toList())
        assertTrue(heap.isEmpty())
    }

    @Test
    fun threadContextIsUpdatedAndRestoredForNoneOneAndSeveralElements() {
        // With no elements, update returns the NO_THREAD_ELEMENTS marker, and restore with it does
        // nothing.
        assertSame(NO_THREAD_ELEMENTS, updateThreadContext(EmptyCoroutineContext, null))
        restoreThreadContext(EmptyCoroutineContext, NO_THREAD_ELEMENTS)

        val log = mutableListOf<String>()
        val one = Named("a", log)
        val oneState = updateThreadContext(one, null)
        // With one element the state is that element's own return value, not a wrapper.
        assertEquals("old a", oneState)
        restoreThreadContext(one, oneState)
        assertEquals(listOf("update a", "restore old a"), log)

        log.clear()
        val several = Named("a", log) + Named("b", log)
        val state = updateThreadContext(several, null)
        // With several elements, their states are gathered in a ThreadContextState.
        assertTrue(state is ThreadContextState)
        restoreThreadContext(several, state)
        // Restore runs in reverse order, b before a, so the first update is undone last.
        assertEquals(listOf("update a", "update b", "restore old b", "restore old a"), log)
    }
}
