/*
 * Calling run() directly instead of start() runs task on the calling thread.
 */
package app.concurrent

/**
 * A thread that runs [task] (a Kotlin function, such as an image resize task) off the UI thread
 * once started.
 */
class BackgroundThread(private val task: () -> Unit) : Thread() {
    override fun run() {
        task()
    }
}
