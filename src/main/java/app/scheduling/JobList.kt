/*
 * Stores completion handlers in a copy-on-write list, so a handler added while notifyCompletion
 * runs doesn't disturb the loop, which iterates a snapshot.
 */
package app.scheduling

import java.util.concurrent.CopyOnWriteArrayList

/**
 * The completion handlers of a job. As a job state it is active; the job calls every handler once
 * it completes, with the failure cause or null.
 */
public class JobList : ListHolder, JobState {
  public val handlers: MutableList<ThrowableHandler> = CopyOnWriteArrayList()

  override val isActive: Boolean get() = true
  override val list: JobList get() = this

  public fun notifyCompletion(cause: Throwable?) {
    for (handler in handlers) handler(cause)
  }
}
