/*
 * Covers what a launch of the main activity sets up and how its bottom-navigation tabs and back
 * button behave, against the stub server. The first test checks that a first start stores a cart
 * UUID and fills the preference caches, and that a later start with the same UUID reads the
 * server's cart count into the cart badge. The second test walks every tab and checks the action
 * bar and the visible fragment. It then shows that back first closes the search results and only
 * the next back finishes the activity.
 */
package de.lordenor.buchfreund

import androidx.preference.PreferenceManager
import app.ui.ApiClient
import app.ui.SearchResultsFragment
import app.ui.SearchFragment
import de.lordenor.buchfreund.model.BookRequest
import de.lordenor.buchfreund.model.Search
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun startFetchesTheCachesAndShowsTheBadges() {
        AppTestSupport.startServer()
        val first = AppTestSupport.launch().get()
        val prefs = PreferenceManager.getDefaultSharedPreferences(first)
        // The UUID is created on the first start and kept by later starts, as the check after the
        // second launch shows.
        val uuid = prefs.getString("shoppingCartUUID", null)
        assertNotNull(uuid)
        // The caches arrive asynchronously after launch, so the test polls until all four keys are
        // set.
        assertTrue(AppTestSupport.waitUntil {
            listOf("sellerListJSON", "shippingRegionsJSON", "statesJSON", "availableSearchCountriesJSON")
                .all { prefs.getString(it, null) != null }
        })
        assertTrue(prefs.getString("availableSearchCountriesJSON", null)!!.contains("Deutschland"))
        assertTrue(prefs.getString("wishlistsJSON", null)!!.contains("\"name\":\"Standard\""))
        assertEquals(R.id.action_home, first.binding.bottomNavigation.selectedItemId)
        // While the cart is empty the cart tab has no badge.
        assertNull(first.binding.bottomNavigation.getBadge(R.id.action_shopping_cart))

        // Two copies of a book in the server's cart of this device: the next start counts them.
        ApiClient.service.increaseCartItemQuantity(BookRequest(uuid, "4", 1, 102, null)).execute()
        ApiClient.service.increaseCartItemQuantity(BookRequest(uuid, "4", 1, 102, null)).execute()
        val activity = AppTestSupport.launch().get()
        assertEquals(uuid, prefs.getString("shoppingCartUUID", null))
        // The new start fetches the cart for the stored UUID and saves the book count in
        // cnt_books; two copies give 2, which the badge then shows.
        assertTrue(AppTestSupport.waitUntil { prefs.getInt("cnt_books", 0) == 2 })
        assertEquals(2, activity.binding.bottomNavigation.getBadge(R.id.action_shopping_cart)?.number)
    }

    @Test
    fun tabsShowTheirScreensAndBackPopsTheResultsFirst() {
        AppTestSupport.startServer()
        val controller = AppTestSupport.launch()
        val activity = controller.get()
        val nav = activity.binding.bottomNavigation
        // Expected action-bar title per tab; 0 marks a tab whose title is not checked.
        val titles = mapOf(
            R.id.action_search to R.string.advanced_search,
            R.id.action_wishlist to R.string.wishlist,
            R.id.action_antiquarians to 0,
            R.id.action_shopping_cart to R.string.shopping_cart
        )
        for ((item, title) in titles) {
            nav.selectedItemId = item
            AppTestSupport.settle()
            assertTrue(activity.supportActionBar!!.isShowing)
            if (title != 0) assertEquals(activity.getString(title), activity.supportActionBar!!.title)
            // currentTag names the fragment of the selected tab, and that fragment must be visible
            // after the switch.
            assertTrue(activity.supportFragmentManager.findFragmentByTag(activity.currentTag)!!.isVisible)
        }
        nav.selectedItemId = R.id.action_home
        AppTestSupport.settle()
        // The home tab hides the action bar.
        assertFalse(activity.supportActionBar!!.isShowing)

        // Opens results for an author search on the search tab directly through the activity, with
        // data source 1.
        activity.showSearchResults(Search(author = "Thomas Mann"), 1, 0)
        AppTestSupport.settle()
        val search = activity.supportFragmentManager.findFragmentByTag(activity.currentTag) as SearchFragment
        assertTrue(search.childFragmentManager.findFragmentByTag("RESULTS") is SearchResultsFragment)
        // The first back removes the RESULTS child and keeps the activity open; the second back
        // has nothing left to pop and finishes it.
        activity.onBackPressed()
        AppTestSupport.settle()
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        AppTestSupport.settle()
        assertTrue(activity.isFinishing)
    }
}
