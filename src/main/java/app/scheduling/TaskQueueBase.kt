/*
 * Task queue with a packed use counter. A ring buffer of tasks is filled by enqueue and drained
 * one task at a time by runNextTask. The count adds 1 shl 32 per running looper and 1 per other
 * update. tryShutdown removes one looper unit and calls shutdown only when the count is at most
 * zero and updateCount has set closing.
 */
package app.scheduling

import queues.ArrayQueue

public abstract class TaskQueueBase : BaseDispatcher() {

  @JvmField
  public var count: Long = 0L

  /**
   * For example, one looper update plus two others give count 2^32 + 2, so hasPendingWork is true.
   */
  public fun countDelta(runningLooper: Boolean): Long = if (runningLooper) 1L shl 32 else 1L

  @JvmField
  public var closing: Boolean = false

  public fun updateCount(runningLooper: Boolean) {
    count += countDelta(runningLooper)
    if (!runningLooper) {
      closing = true
    }
  }

  /**
   * Takes the next task from the queue and runs it; returns false if there was none.
   */
  public fun runNextTask(): Boolean {
    val queue = queue ?: return false
    var task: Task<*>? = null
    val head = queue.head
    // Equal head and tail means empty, and the masked increment wraps head around the array.
    if (head != queue.tail) {
      val elements = queue.elements
      val element = elements[head]
      elements[head] = null
      queue.head = (head + 1) and (elements.size - 1)
      task = element as Task<*>
    }
    if (task == null) {
      return false
    }
    task.run()
    return true
  }

  public fun tryShutdown() {
    count -= countDelta(true)
    if (count > 0) return
    if (closing) shutdown()
  }

  public open fun shutdown() { }

  @JvmField
  public var queue: ArrayQueue<Task<*>>? = null

  public fun enqueue(task: Task<*>) {
    var queue = this.queue
    if (queue == null) {
      queue = ArrayQueue()
      this.queue = queue
    }
    val elements = queue.elements
    val tail = queue.tail
    elements[tail] = task
    queue.tail = (tail + 1) and (elements.size - 1)
    val head = queue.head
    if (queue.tail == head) {
      // The ring buffer is full: double it and unwrap it so that it starts at index 0
      val size = elements.size
      val newElements = arrayOfNulls<Any>(size shl 1)
      elements.copyInto(newElements, startIndex = head)
      val current = queue.elements
      // With size 4 and head 2, slots 2..3 move to 0..1 and slots 0..1 to 2..3, so head becomes 0
      // and tail 4.
      current.copyInto(newElements, destinationOffset = current.size - queue.head, endIndex = queue.head)
      queue.elements = newElements
      queue.head = 0
      queue.tail = size
    }
  }

  public fun hasPendingWork(): Boolean {
    return count >= countDelta(true)
  }
}
