/*
 * One single-thread scheduled executor shared app-wide; delayed tasks run one at a time on its
 * daemon thread, which doesn't keep the JVM alive.
 */
package app.scheduling

import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService

/**
 * The shared scheduler thread (a daemon) that delayed work runs on.
 */
public object TaskScheduler {
  @JvmField
  public val executor: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor { runnable ->
    Thread(runnable, "TaskScheduler").apply { isDaemon = true }
  }
}
