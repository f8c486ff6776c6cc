package v8

/**
 * A node that can be stored in a [PriorityHeap].
 * It knows the heap it belongs to and its index in that heap.
 */
internal interface HeapNode {
    /**
     * Set while the node is in a heap; removeAt sets it to null and index to -1.
     */
    var heap: PriorityHeap<*>?
    var index: Int
}
