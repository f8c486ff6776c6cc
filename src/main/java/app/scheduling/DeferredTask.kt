/*
 * Job completed by being resumed as a Continuation: resumeWith turns the Result into a state
 * proposal, loops on tryMakeCompleting, then passes the final state to onCompleted, which forwards
 * it to afterCompletion. A second completion throws IllegalStateException, with the proposal's
 * jobCancellationCause as its cause when the proposal is a Failure. The context is empty, and
 * exceptions go to ExceptionHandlers with a null context.
 */
package app.scheduling

import handlers.ExceptionHandlers
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import states.JobStates

public abstract class DeferredTask<T> : JobBase(), Continuation<T> {

  public final override fun handleCancellation(state: Any?) {
    // A Failure that reaches cancellation handling is marked handled.
    if (state is Failure) {
      state.markHandled()
    }
  }

  public final override fun resumeWith(result: Result<T>) {
    val stateProposal = ResultStates.toState(result, null)
    var finalState: Any?
    do {
      finalState = tryMakeCompleting(state, stateProposal)
      if (finalState === JobStates.COMPLETING_ALREADY) {
        val exception = (stateProposal as? Failure)?.jobCancellationCause
        throw IllegalStateException("Job $this is already complete or completing, " +
                "but is being completed with $stateProposal", exception)
      }
    } while (finalState === JobStates.COMPLETING_RETRY)
    if (finalState === JobStates.COMPLETING_COMPLETED) {
      return
    }
    onCompleted(finalState)
  }

  public open fun onCompleted(value: Any?) {
    afterCompletion(value)
  }

  public final override val defaultCancellationException : String
    get() = "${this::class.java.simpleName} was cancelled"

  public final override val isActive: Boolean get() = super.isActive

  public final override val context: CoroutineContext get() = EmptyCoroutineContext

  public final override fun handleException(throwable: Throwable) {
    ExceptionHandlers.handleException(null, throwable)
  }

  public final override fun stateString(): String {
    val values =
      if (DEBUG) {
        super.stateString()
      } else {
        super.stateString()
      }

    return values
  }
}
