/*
 * Maps each menu id to a fragment tag and lets MainActivity show that tab. An unknown id, or any
 * type other than 7, returns false, which tells the navigation bar not to show the item as
 * selected. For a known tab the action bar is shown first (except on the start page), then the
 * fragment is switched, then the options menu is rebuilt.
 */
package listeners

import android.view.MenuItem

import app.ui.AntiquariansHostFragment
import app.ui.BookResultsFragment
import app.ui.SearchFragment
import app.ui.ShoppingCartFragment
import app.ui.StartFragment

import com.google.android.material.navigation.NavigationBarView

import de.lordenor.buchfreund.MainActivity
import de.lordenor.buchfreund.R

/**
 * Item listener of a bottom navigation; type 7 switches MainActivity's tabs.
 */
class ItemSelectedListener(private val target: Any, private val type: Int) :
    NavigationBarView.OnItemSelectedListener {

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (type) {
            7 -> {
                // Throws ClassCastException if type 7 is used with a target that is not
                // MainActivity.
                val activity = target as MainActivity
                val tag = when (item.itemId) {
                    R.id.action_home -> StartFragment.tag
                    R.id.action_search -> SearchFragment.tag
                    R.id.action_wishlist -> BookResultsFragment.tag
                    R.id.action_antiquarians -> AntiquariansHostFragment.tag
                    R.id.action_shopping_cart -> ShoppingCartFragment.TAG
                    else -> return false
                }
                // The start page hides the action bar itself; every other tab shows it.
                if (tag != StartFragment.tag) {
                    activity.supportActionBar?.show()
                }
                activity.switchFragment(tag, true)
                // The options menu depends on the selected tab (search box on the antiquarians tab).
                activity.invalidateOptionsMenu()
                return true
            }
        }
        return false
    }
}
