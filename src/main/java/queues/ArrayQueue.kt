package queues

/**
 * A ring buffer: head is the slot of the first element, tail the next free slot, head == tail means
 * empty. The size of elements stays a power of two, so indices wrap by masking with size - 1.
 */
public open class ArrayQueue<T : Any> {
  @JvmField
  public var elements: Array<Any?> = arrayOfNulls(16)
  @JvmField
  public var head: Int = 0
  @JvmField
  public var tail: Int = 0
}
