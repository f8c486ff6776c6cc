/*
 * Pairs a failed job's cause with an atomic handled flag, so only one caller of markHandled gets
 * true even when several threads race.
 */
package app.scheduling

import java.util.concurrent.atomic.AtomicBoolean

/**
 * The final state of a job that failed: its cause, and whether the failure has been handled.
 */
public class Failure(public val jobCancellationCause: Throwable, handled: Boolean = false) {
  /**
   * Starts at the constructor's value; the only change is false to true, so once handled it stays
   * handled.
   */
  private val _handled = AtomicBoolean(handled)

  public val handled: Boolean get() = _handled.get()

  /** Returns true for the call that marked it. */
  public fun markHandled(): Boolean = _handled.compareAndSet(false, true)

  override fun toString(): String = "Failure[$jobCancellationCause]"
}
