/*
 * Queues each dispatched block as a Task and unparks the loop's thread when the dispatch comes
 * from another thread; ResumeTask is what DefaultExecutor schedules to resume a delayed coroutine.
 */
package app.scheduling

import java.util.concurrent.locks.LockSupport
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume

/**
 * An event loop on its thread: dispatched blocks are queued in order and run by runNextTask on that
 * thread, which is woken when a block arrives from another thread.
 */
public abstract class EventLoop : TimedLoop() {

  override fun dispatch(context: CoroutineContext, block: Runnable) {
    enqueue(object : Task<Unit>() {
      override fun run() = block.run()
    })
    val thread = thread
    // A dispatch from the loop's own thread skips the unpark, since that thread is already running
    // and will reach the queue itself.
    if (Thread.currentThread() !== thread) LockSupport.unpark(thread)
  }

  /** Resumes a continuation once its delay has passed. */
  public class ResumeTask(private val continuation: Continuation<Unit>) : Runnable {
    override fun run() {
      continuation.resume(Unit)
    }
  }
}
