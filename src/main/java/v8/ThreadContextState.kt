package v8

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.CoroutineContext.Element
import kotlinx.coroutines.ThreadContextElement

internal typealias ThreadFolder<T> = Function2<T, Element, T>

/**
 * State container for multiple thread context elements.
 */
class ThreadContextState(val context: CoroutineContext, size: Int) {
    // values[i] holds what elements[i] returned from updateThreadContext and is handed back to its
    // restoreThreadContext.
    val values: Array<Any?> = arrayOfNulls(size)
    val elements: Array<ThreadContextElement<Any?>?> = arrayOfNulls(size)
    var index = 0 // next free slot
}
