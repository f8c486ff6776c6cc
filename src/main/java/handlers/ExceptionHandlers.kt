/*
 * The context's handler wins and ends the search; only a null context, or one without a
 * CoroutineExceptionHandler, falls back to the thread, and if the thread returns no handler, ?.
 * skips the report.
 */
package handlers

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlin.coroutines.CoroutineContext

/**
 * Reports an exception no one handled: to the context's CoroutineExceptionHandler, or else to the
 * current thread's uncaught exception handler.
 */
public object ExceptionHandlers {
  @JvmStatic
  public fun handleException(context: CoroutineContext?, exception: Throwable) {
    val handler = context?.get(CoroutineExceptionHandler)
    if (handler != null) {
      handler.handleException(context, exception)
      return
    }
    val thread = Thread.currentThread()
    thread.uncaughtExceptionHandler?.uncaughtException(thread, exception)
  }
}
