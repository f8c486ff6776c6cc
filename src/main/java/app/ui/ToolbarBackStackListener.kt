/*
 * Runs on every change of the antiquarians host's child back stack. It sets the Up button from the
 * entry count and the title from the child in frame_antiquarians, then rebuilds the options menu.
 */
package app.ui

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import de.lordenor.buchfreund.MainActivity
import de.lordenor.buchfreund.R

/**
 * Keeps the action bar of the antiquarians tab in step with its child back stack: the Up button
 * shows while a child is stacked over the seller list, and the title follows the shown child.
 * index 0 expects an [AntiquariansHostFragment]; the cast throws otherwise.
 */
class ToolbarBackStackListener(
        private val fragment: Fragment,
        private val index: Int
) : FragmentManager.OnBackStackChangedListener {

    override fun onBackStackChanged() {
        // The when has only an else branch, so every index value takes the same path.
        when (index) {
            else -> {
                val fr = fragment as AntiquariansHostFragment
                (fr.activity as MainActivity).supportActionBar?.let { actionBar ->
                    val backStackCount = fr.childFragmentManager.backStackEntryCount
                    actionBar.setDisplayHomeAsUpEnabled(backStackCount != 0)

                    // The title comes from the fragment currently in frame_antiquarians; at the
                    // list it is the tab's own title.
                    when (val currentFragment = fr.childFragmentManager.findFragmentById(R.id.frame_antiquarians)) {
                        // A SearchResultsFragment whose resultCount is still null leaves the
                        // current title; a count of 12 sets the results string formatted with 12.
                        // Child types not listed also keep the title.
                        null -> actionBar.setTitle(R.string.nav_antiquarians)
                        is SellerFragment -> actionBar.setTitle(currentFragment.seller.name1)
                        is SearchResultsFragment -> currentFragment.resultCount?.let { count ->
                            actionBar.title = fr.getString(R.string.results, count)
                        }
                    }
                }
                // The search field of the seller list shows only while the back stack is empty.
                fr.activity?.invalidateOptionsMenu()
            }
        }
    }
}
