/*
 * Reacts to changes of a child back stack by adjusting the bar on top of one of two host
 * fragments. For the start host it toggles the Up button, hides or shows the action bar, sets the
 * title from the shown child and rebuilds the options menu. For the price suggestions host it only
 * hides or shows the embedded toolbar. The counts always come from the given fragment's child
 * fragment manager, whichever manager the listener is added to.
 */
package app.ui

import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import de.lordenor.buchfreund.MainActivity
import de.lordenor.buchfreund.R
import app.upload.PriceSuggestionsHostFragment

/**
 * Der [StartAndPriceSuggestionsBackStackListener] kümmert sich um die Bereitstellung des
 * Hoch-Buttons in der Menüleiste, abhängig davon, ob der Back-Stack leer ist oder nicht.
 */
class StartAndPriceSuggestionsBackStackListener(
        private val fragment: Fragment,
        private val index: Int
) : FragmentManager.OnBackStackChangedListener {
    /**
     * index picks the expected host: 0 means StartFragment, any other value means
     * PriceSuggestionsHostFragment. A mismatched fragment type throws on the cast.
     */
    override fun onBackStackChanged() {
        when (index) {
            0 -> {
                val fr = fragment as StartFragment
                (fr.activity as MainActivity).supportActionBar?.let { actionBar ->
                    val backStackCount = fr.childFragmentManager.backStackEntryCount
                    // Up is offered whenever at least one entry is stacked: a count of 1 enables
                    // it, and a count of 0 removes it again.
                    actionBar.setDisplayHomeAsUpEnabled(backStackCount != 0)

                    // Die Menüleiste soll separat ein- bzw. ausgeblendet werden:
                    if (backStackCount == 0) {
                        // An empty back stack means the start screen, which has no action bar.
                        actionBar.hide()
                    } else {
                        actionBar.show()
                    }

                    // The title comes from the fragment currently in frame_start. Other types keep
                    // the existing title.
                    fr.childFragmentManager.findFragmentById(R.id.frame_start)?.let { currentFragment ->
                        when (currentFragment) {
                            is LoginFragment -> actionBar.setTitle(R.string.login)
                            is RegisterFragment -> actionBar.setTitle(R.string.register)
                            is AddressBookFragment -> actionBar.setTitle(R.string.address_book)
                            is SellerFragment -> actionBar.setTitle(currentFragment.seller.name1)
                        }
                    }
                }
                // Rebuilds the options menu so it matches the child that is now shown.
                fr.activity?.invalidateOptionsMenu()
            }
            else -> {
                // A back stack count of 0 hides the toolbar with GONE, so it also takes no layout
                // space; any count above 0 shows it.
                val fr = fragment as PriceSuggestionsHostFragment
                // binding must be non-null, so this requires the fragment's view to exist.
                fr.binding!!.appbar.toolbar.visibility =
                    if (fr.childFragmentManager.backStackEntryCount == 0) View.GONE else View.VISIBLE
            }
        }
    }

}
