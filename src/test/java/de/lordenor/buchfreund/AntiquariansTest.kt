/*
 * Drives the antiquarians tab of MainActivity against the stub server: the seller list, its
 * paging, the toolbar search field, and a seller's profile with Up. The getters read the host,
 * list and recycler from the fragment managers afresh on each use, so they follow the fragments
 * across tab switches. Paging is observed through list.page, list.antiquarians and the count of
 * seller searches in the server log. The action bar's title, its Up flag and the search item's
 * visibility show which screen the tab is on.
 */
package de.lordenor.buchfreund

import android.widget.SearchView
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.recyclerview.widget.RecyclerView
import app.ui.AntiquariansHostFragment
import app.ui.SellerFragment
import de.lordenor.buchfreund.AppTestSupport.settle
import de.lordenor.buchfreund.AppTestSupport.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.fakes.RoboMenuItem
import stubserver.StubServer

/** The antiquarians tab: the seller list, its paging, the toolbar's search field, a seller's profile and Up. */
@RunWith(RobolectricTestRunner::class)
class AntiquariansTest {

    private lateinit var server: StubServer
    private lateinit var activity: MainActivity

    private fun openTab() {
        activity = AppTestSupport.launch().get()
        activity.binding.bottomNavigation.selectedItemId = R.id.action_antiquarians
        settle()
    }

    private val host get() = activity.supportFragmentManager.findFragmentByTag(AntiquariansHostFragment.tag) as AntiquariansHostFragment
    private val list get() = host.childFragmentManager.findFragmentById(R.id.antiquarians) as AntiquariansListFragment
    private val recycler: RecyclerView get() = list.binding!!.recyclerView
    private val searchItem get() = activity.binding.appbar.toolbar.menu.findItem(R.id.search)
    /**
     * Up counts as shown when the DISPLAY_HOME_AS_UP bit is set in the action bar's display
     * options.
     */
    private val upShown get() = activity.supportActionBar!!.displayOptions and ActionBar.DISPLAY_HOME_AS_UP != 0

    /**
     * Counts exact matches in the log, so each one is a single request for a page of sellers.
     */
    private fun sellerSearches() = server.requestLog().count { it == "POST /api/search/seller" }

    /** Scrolls the list to its last row, which binds it. */
    private fun scrollToEnd() {
        // Binding the last loaded row is what the tests expect to ask for the next page;
        // settle(300) gives that request time to run.
        recycler.scrollToPosition(list.antiquarians.size - 1)
        settle(300)
    }

    /** Leaves the tab for the wishlist tab and comes back. */
    private fun reselectTab() {
        activity.binding.bottomNavigation.selectedItemId = R.id.action_wishlist
        settle()
        activity.binding.bottomNavigation.selectedItemId = R.id.action_antiquarians
        settle()
    }

    /**
     * Names are read from the attached rows only, in layout order.
     */
    private fun rowNames(): List<String> = (0 until recycler.childCount).map {
        recycler.getChildAt(it).findViewById<TextView>(android.R.id.text1).text.toString()
    }

    @Test
    fun tabListsTheSellersAndTheSearchFieldFiltersThem() {
        server = AppTestSupport.startServer()
        openTab()
        // The stub server starts with four sellers.
        assertTrue(waitUntil { list.antiquarians.size == 4 })
        settle(200)
        assertEquals(activity.getString(R.string.nav_antiquarians), activity.supportActionBar!!.title)
        assertFalse(upShown)
        assertEquals(
            listOf("Antiquariat Lindenblatt", "Bücherstube am Dom", "Buchhandlung Alpenblick", "Neubuch-Versand Leipzig"),
            rowNames()
        )
        // texts collects every shown text under the recycler; the postcode and city line comes
        // from one of the rows.
        assertTrue(AppTestSupport.texts(recycler).contains("69117 Heidelberg"))
        assertTrue(searchItem.isVisible)

        // Each change of the toolbar's field reloads the list with the typed text.
        val searchView = searchItem.actionView as SearchView
        // setQuery with submit false still fires the text-change listener, which reloads the list;
        // the typed text is also kept on the activity as searchString.
        searchView.setQuery("Köln", false)
        assertTrue(waitUntil { list.antiquarians.size == 1 })
        settle(200)
        assertEquals(listOf("Bücherstube am Dom"), rowNames())
        assertEquals("Köln", activity.searchString)
        // Clearing the field brings all four sellers back.
        searchView.setQuery("", false)
        assertTrue(waitUntil { list.antiquarians.size == 4 })

        reselectTab()
        assertEquals(activity.getString(R.string.nav_antiquarians), activity.supportActionBar!!.title)
    }

    @Test
    fun listPagesToItsEndAndTheSearchFieldStartsAgainAtPageOne() {
        server = AppTestSupport.startServer()
        // The 21 extra sellers make 4 + 21 = 25 in all: a first page of 20 rows and a second of 5.
        for (i in 1..21) server.addSeller(102, "Antiquariat Test $i", "Teststadt")
        openTab()
        assertTrue(waitUntil { list.antiquarians.size == 20 })
        assertEquals(1, sellerSearches())

        scrollToEnd()
        assertTrue(waitUntil { list.antiquarians.size == 25 })
        assertEquals(2, list.page)
        // At the end of the list no further page is asked for.
        scrollToEnd()
        settle()
        assertEquals(25, list.antiquarians.size)
        assertEquals(2, sellerSearches())

        // Typing starts again at page 1: only the matching sellers show, none left out.
        (searchItem.actionView as SearchView).setQuery("Test 2", false)
        // Of the 25 sellers, only Test 2, Test 20 and Test 21 contain "Test 2", and the page count
        // is back at 1.
        assertTrue(waitUntil { list.antiquarians.size == 3 })
        assertEquals(1, list.page)
        settle(200)
        assertEquals(listOf("Antiquariat Test 2", "Antiquariat Test 20", "Antiquariat Test 21"), rowNames())
    }

    @Test
    fun tapOpensTheSellersProfileAndUpReturnsToTheList() {
        server = AppTestSupport.startServer()
        openTab()
        assertTrue(waitUntil { list.antiquarians.size == 4 })
        settle(200)
        // Position 1 is the second seller, Bücherstube am Dom.
        recycler.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertTrue(waitUntil { host.childFragmentManager.findFragmentById(R.id.frame_antiquarians) is SellerFragment })
        settle()
        val profile = host.childFragmentManager.findFragmentById(R.id.frame_antiquarians) as SellerFragment
        assertEquals("Bücherstube am Dom", profile.binding!!.textViewName1.text.toString())
        assertEquals("Bücherstube am Dom", activity.supportActionBar!!.title)
        assertTrue(upShown)
        // The search item hides while a profile shows, and leaving the tab and coming back keeps
        // the profile's title and Up.
        assertFalse(searchItem.isVisible)
        reselectTab()
        assertEquals("Bücherstube am Dom", activity.supportActionBar!!.title)
        assertTrue(upShown)

        // A home item goes to the activity, which here removes the profile from the host's
        // container and restores the list's title, Up flag and search item.
        activity.onOptionsItemSelected(RoboMenuItem(android.R.id.home))
        settle()
        assertEquals(null, host.childFragmentManager.findFragmentById(R.id.frame_antiquarians))
        assertEquals(activity.getString(R.string.nav_antiquarians), activity.supportActionBar!!.title)
        assertFalse(upShown)
        assertTrue(searchItem.isVisible)
    }
}
