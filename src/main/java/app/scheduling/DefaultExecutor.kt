/*
 * Hands each delayed resume to the single TaskScheduler thread, which runs it once the delay in
 * milliseconds has passed.
 */
package app.scheduling

import java.util.concurrent.TimeUnit

/**
 * Runs delayed resumes for every event loop on the shared TaskScheduler thread.
 */
public object DefaultExecutor {
  public fun scheduleResumeAfterDelay(delay: Long, task: EventLoop.ResumeTask) {
    TaskScheduler.executor.schedule(task, delay, TimeUnit.MILLISECONDS)
  }
}
