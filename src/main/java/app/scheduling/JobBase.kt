/*
 * Keeps a job's state in one atomic reference and completes it through a single compare-and-set.
 * tryMakeCompleting checks that the caller's snapshot is still incomplete and swaps in the final
 * value. It then calls handleException for a Failure and handleCancellation, and notifies the
 * handlers held by the old state. A COMPLETING_RETRY result means the state the caller read was
 * stale.
 */
package app.scheduling

import states.JobStates
import java.util.concurrent.atomic.AtomicReference

/**
 * A job's completion state machine. The state starts as ActiveState and stays a JobState or a
 * ListHolder while incomplete; tryMakeCompleting swaps in the final value (or a Failure) once.
 */
public open class JobBase {
  private val _state = AtomicReference<Any?>(ActiveState)

  public val state: Any? get() = _state.get()

  public open val isActive: Boolean
    get() {
      val state = state
      // A ListHolder counts as active only when it says so; a JobList always does.
      return state === ActiveState || (state is ListHolder && state.isActive)
    }

  public open val defaultCancellationException: String get() = "Job was cancelled"

  /**
   * Completes the job from [state] with [proposedUpdate]. Returns the final state,
   * COMPLETING_ALREADY if the job is complete already, or COMPLETING_RETRY if the state changed
   * meanwhile.
   */
  public fun tryMakeCompleting(state: Any?, proposedUpdate: Any?): Any? {
    if (!isIncomplete(state)) return JobStates.COMPLETING_ALREADY
    // Succeeds only if no other thread changed the state since the caller read it, so at most one
    // completion ever wins.
    if (!_state.compareAndSet(state, proposedUpdate)) return JobStates.COMPLETING_RETRY
    val cause = (proposedUpdate as? Failure)?.jobCancellationCause
    if (cause != null) handleException(cause)
    // handleCancellation runs before the completion handlers, which are taken from the old
    // snapshot passed in, not from the new state.
    handleCancellation(proposedUpdate)
    (state as? ListHolder)?.list?.notifyCompletion(cause)
    (state as? ThrowableHandler)?.invoke(cause)
    return proposedUpdate
  }

  /** Called with the final state once the job completed. */
  public open fun handleCancellation(state: Any?) {}

  public open fun afterCompletion(state: Any?) {}

  /** Called with the cause when the job completes with a Failure. */
  public open fun handleException(throwable: Throwable) {}

  public open fun stateString(): String {
    val state = state
    return when {
      state === ActiveState -> state.toString()
      state is ListHolder -> if (state.isActive) "Active" else "New"
      // A Failure reads as cancelled; any other completed value, null included, reads as
      // completed.
      state is Failure -> "Cancelled"
      else -> "Completed"
    }
  }

  override fun toString(): String = "${this::class.java.simpleName}{${stateString()}}@${Integer.toHexString(hashCode())}"

  /**
   * Only these two kinds are incomplete; once a value or Failure is stored, every later
   * tryMakeCompleting returns COMPLETING_ALREADY.
   */
  private fun isIncomplete(state: Any?): Boolean = state is JobState || state is ListHolder
}
