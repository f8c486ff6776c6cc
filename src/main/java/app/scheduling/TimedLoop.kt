/*
 * Thread-bound task queue whose delayed resumes are scheduled through DefaultExecutor's
 * scheduleResumeAfterDelay.
 */
package app.scheduling

public abstract class TimedLoop : TaskQueueBase() {
  public abstract val thread: Thread

  public fun scheduleDelayed(delay: Long, handler: EventLoop.ResumeTask) {
    DefaultExecutor.scheduleResumeAfterDelay(delay, handler)
  }
}
