/*
 * Any type other than 2 does nothing. The pending flag is cleared before updateLastSearchedClear
 * runs, so that update already sees the button as unarmed.
 */
package tasks

import de.lordenor.buchfreund.StartLayoutFragment

/**
 * Posted by StartLayoutFragment; type 2 disarms the "clear search history" button once its
 * three seconds have passed without a second tap.
 */
class FragmentTask(private val fragment: StartLayoutFragment, private val type: Int) : Runnable {

    override fun run() {
        when (type) {
            2 -> {
                fragment.lastSearchedPending = false
                fragment.updateLastSearchedClear()
            }
        }
    }
}
