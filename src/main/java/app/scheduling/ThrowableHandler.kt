/*
 * Job state that is also a callback invoked with a nullable cause.
 */
package app.scheduling

public abstract class ThrowableHandler : JobState, Function1<Throwable?, Unit> {
  public abstract override operator fun invoke(cause: Throwable?)
}
