package v8

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.CoroutineContext.Element
import kotlinx.coroutines.ThreadContextElement

/**
 * Sentinel for a context with no thread context elements; restoreThreadContext compares it by
 * identity to skip all work.
 */
internal val NO_THREAD_ELEMENTS = x3.f_2("NO_THREAD_ELEMENTS", 3)

// countOrElement is null when not counted yet, 0 when there are no thread context elements,
// the number of thread context elements,
// or the single thread context element itself
internal fun updateThreadContext(context: CoroutineContext, countOrElement: Any?): Any? =
    when (countOrElement) {
        // Folding from 0 gives 0 when there are none, the element itself when there is exactly
        // one, or a count of 2 or more.
        null -> context.fold(0, ThreadCountFolder)!!
        else -> countOrElement
    }.let { index ->
        when {
            index == 0 -> NO_THREAD_ELEMENTS
            // A count of 2 or more sizes the state arrays and calls updateThreadContext on each
            // element in fold order.
            index is Int -> context.fold(ThreadContextState(context, index), ThreadElementCollector)
            // slow-path for one context element
            else -> (index as ThreadContextElement<*>).updateThreadContext(context)
        }
    }

@Suppress("UNCHECKED_CAST")
internal fun restoreThreadContext(context: CoroutineContext, oldState: Any?) {
    // oldState alone tells which path the update took: the sentinel, a ThreadContextState, or the
    // single element's own saved value.
    when {
        oldState === NO_THREAD_ELEMENTS -> return // fast path
        oldState is ThreadContextState -> {
            // Restores in the reverse of update order, so changes unwind last-in-first-out.
            for (index in oldState.elements.indices.reversed()) {
                oldState.elements[index]!!.restoreThreadContext(context, oldState.values[index])
            }
        }
        // slow-path for a single element
        else -> (context.fold(null, ThreadElementFinder) as ThreadContextElement<Any?>).restoreThreadContext(context, oldState)
    }
}

// Counts the thread context elements; a single element is returned instead of a count
private object ThreadCountFolder : ThreadFolder<Any?> {
    override fun invoke(countOrElement: Any?, element: Element): Any? {
        if (element is ThreadContextElement<*>) {
            // After the first element the accumulator holds that element rather than an Int, so it
            // counts as 1 and the second element makes 2.
            val inCount = countOrElement as? Int ?: 1
            return if (inCount == 0) element else inCount + 1
        }
        return countOrElement
    }
}

// Breaks the context into individual elements when >1 ThreadContextElements
private object ThreadElementCollector : ThreadFolder<ThreadContextState> {
    override fun invoke(state: ThreadContextState, element: Element): ThreadContextState {
        if (element is ThreadContextElement<*>) {
            val value = element.updateThreadContext(state.context)
            state.values[state.index] = value
            @Suppress("UNCHECKED_CAST")
            state.elements[state.index] = element as ThreadContextElement<Any?>
            // Moves to the next free slot; the arrays were sized from the count taken over the
            // same fold.
            state.index++
        }
        return state
    }
}

// Finds a single context element
private object ThreadElementFinder : ThreadFolder<ThreadContextElement<*>?> {
    override fun invoke(found: ThreadContextElement<*>?, element: Element): ThreadContextElement<*>? {
        // Keeps the first ThreadContextElement met in fold order, which is the one the
        // single-element update used.
        if (found != null) return found
        return element as? ThreadContextElement<*>
    }
}
