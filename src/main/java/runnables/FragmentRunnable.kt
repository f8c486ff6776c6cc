/*
 * Any type other than 3 does nothing. The pending flag is cleared before updateLastSeenClear runs,
 * so that update already sees the button as unarmed.
 */
package runnables

import de.lordenor.buchfreund.StartLayoutFragment

/**
 * Posted by StartLayoutFragment; type 3 disarms the "clear recently seen" button once its three
 * seconds have passed without a second tap.
 */
class FragmentRunnable(private val fragment: StartLayoutFragment, private val type: Int) : Runnable {

    override fun run() {
        when (type) {
            3 -> {
                fragment.lastSeenPending = false
                fragment.updateLastSeenClear()
            }
        }
    }
}
