package app.scheduling

/**
 * Turns a continuation's result into a job state.
 */
public object ResultStates {
  /** A success becomes its value, a failure a Failure with its exception. */
  @JvmStatic
  public fun <T> toState(result: Result<T>, caller: Any?): Any? =
    result.fold({ it }, { Failure(it) })
}
