package v8

import java.util.Arrays

/**
 * A binary min-heap of [HeapNode]s that keeps the index of every node up to date.
 */
internal open class PriorityHeap<T> where T : HeapNode, T : Comparable<T> {

    var heap: Array<T?>? = null
    @Volatile
    private var _size: Int = 0

    /**
     * Adds a node to the binary heap and moves it up to its place.
     */
    fun add(node: T) {
        node.heap = this
        val h = heap
        val a: Array<T?>
        if (h === null) {
            a = kotlin.arrayOfNulls<HeapNode>(4) as Array<T?>
            heap = a
        } else {
            if (_size >= h.size) {
                // A full array doubles, e.g. 4 slots grow to 8.
                a = Arrays.copyOf(h, _size * 2)
                heap = a
            } else {
                a = h
            }
        }
        // The node goes into the first free slot, then sifts up; index follows every move.
        val i = _size++
        a[i] = node
        node.index = i
        siftUp(i)
    }

    /**
     * Returns a node that is at the top of the heap, according to current sort
     */
    fun peek(): T? = heap?.get(0)

    /**
     * Returns true if the heap holds no nodes.
     */
    fun isEmpty(): Boolean {
        return _size == 0
    }

    /**
     * Removes the node at index [i] and restores the heap order.
     */
    fun removeAt(i: Int): T {
        val a = heap!!
        _size--
        if (i < _size) {
            // The last node fills the hole; it then moves either up or down, never both.
            swap(i, _size)
            var p = (i - 1) / 2
            // Smaller than its parent means it can only go up; otherwise it sinks toward its
            // smaller child.
            if (i > 0 && a[i]!! < a[p]!!) {
                swap(i, p)
                siftUp(p)
            } else {
                var k = i
                while (true) {
                    var c = 2 * k + 1
                    if (c >= _size) break
                    val b = heap!!
                    // Taking the smaller child keeps each parent no greater than both children.
                    if (c + 1 < _size && b[c + 1]!! < b[c]!!) c++
                    if (b[k]!! <= b[c]!!) break
                    swap(k, c)
                    k = c
                }
            }
        }
        // After the swaps the removed node sits in the old last slot, which is cleared and the
        // node detached.
        val result = a[_size]!!
        result.heap = null
        result.index = -1
        a[_size] = null
        return result
    }

    /**
     * Remove the first element and returns it, or returns null if the heap is empty
     */
    @Synchronized fun poll(): T? {
        // An empty heap returns null without touching the array, which may still be null.
        return if (_size > 0) removeAt(0) else null
    }

    fun siftUp(index: Int) {
        var i = index
        val a = heap
        while (i > 0) {
            val p = (i - 1) / 2
            if (a!![p]!! > a[i]!!) {
                swap(i, p)
                i = p
            } else {
                return
            }
        }
    }

    fun swap(i: Int, j: Int) {
        val a = heap!!
        val iItem = a[j]!!
        val jItem = a[i]!!
        a[i] = iItem
        a[j] = jItem
        // Both nodes get new indices so each node's index matches its slot.
        iItem.index = i
        jItem.index = j
    }
}
