/*
 * Installs the country spinner's selection listener on an AddressFragment when the action is
 * posted; every type value takes the same branch.
 */
package app.actions

import app.ui.AddressFragment
import app.ui.RegionSpinnerListener

/**
 * Posted on the country spinner once the form's first selections are in place; [type] 1 expects
 * an [AddressFragment] and installs the listener that refills the state spinner whenever another
 * country is chosen. Installed only now, the initial selection does not reset the saved state.
 */
class SpinnerPostAction(private val target: Any, private val type: Int) : Runnable {
    override fun run() {
        when (type) {
            else -> {
                val fragment = target as AddressFragment
                // When the binding or its spinner is null, no listener is installed.
                fragment.binding?.spinnerCountry?.onItemSelectedListener = RegionSpinnerListener(fragment)
            }
        }
    }
}
