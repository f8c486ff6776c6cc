/*
 * Runs on every change of the search tab's child back stack and updates the Up button, the shown
 * content and the options menu from the new stack depth.
 */
package app.ui

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import de.lordenor.buchfreund.MainActivity

/**
 * Keeps the action bar of the search tab in step with its child back stack: the Up button shows
 * while results are stacked over the query form, and the title follows the shown child. index 0
 * expects a [SearchFragment]; the cast throws otherwise.
 */
class BackStackChangedListener(
        private val fragment: Fragment,
        private val index: Int
) : FragmentManager.OnBackStackChangedListener {

    override fun onBackStackChanged() {
        // The when has only an else branch, so every index takes it and the fragment must be a
        // SearchFragment whatever index is.
        when (index) {
            else -> {
                val fr = fragment as SearchFragment
                (fr.activity as MainActivity).supportActionBar
                    ?.setDisplayHomeAsUpEnabled(fr.childFragmentManager.backStackEntryCount != 0)
                fr.updateContent()
                // The query form's menu shows only while the back stack is empty.
                fr.activity?.invalidateOptionsMenu()
            }
        }
    }
}
