/*
 * Checks how a device's wishlist is merged into the user's server list at login. While logged out,
 * the test opens each of two search hits and adds it with the toolbar's wishlist action. It
 * confirms that no wishlist request went out and then logs in from the start page. After login
 * only the book the server lacks is posted, the device list takes on the server's order, and the
 * wishlist badge and a logged-in toast appear.
 */
package de.lordenor.buchfreund

import android.content.Intent
import android.net.Uri
import app.ui.BookResultsFragment
import app.ui.SearchResultsFragment
import app.ui.LoginFragment
import app.ui.SearchFragment
import app.ui.StartFragment
import de.lordenor.buchfreund.AppTestSupport.settle
import de.lordenor.buchfreund.AppTestSupport.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer

/** After login the device's wishlist items the server lacks are uploaded, one by one, and the lists reloaded. */
@RunWith(RobolectricTestRunner::class)
class WishlistSyncTest {

    private lateinit var activity: MainActivity

    /**
     * Book ids of the device's first stored wishlist, in stored order.
     */
    private fun stored(): List<String> = BookResultsFragment.loadWishlists(activity)[0].wishlistItems.map { it.bookId }

    @Test
    fun loginUploadsOnlyTheItemsTheServerLacksAndReloadsTheLists() {
        val server = AppTestSupport.startServer()
        // Two hits: Der Zauberberg (not on the user's server list) and Buddenbrooks (already there).
        activity = AppTestSupport.launch(
            Intent(Intent.ACTION_VIEW, Uri.parse("https://www.shop.example/de/suche/ergebnisse?autor=Thomas%20Mann"))
        ).get()
        // The deep link opens the search tab with an author search already started.
        val search = activity.supportFragmentManager.findFragmentByTag(SearchFragment.tag) as SearchFragment
        val results = { search.childFragmentManager.findFragmentByTag("RESULTS") as SearchResultsFragment }
        // The results child may not exist yet, hence the safe cast while polling for both hits.
        assertTrue(waitUntil { (search.childFragmentManager.findFragmentByTag("RESULTS") as? SearchResultsFragment)?.books?.size == 2 })
        settle()
        // For each of the two rows: open the details, add the book through the toolbar action,
        // then go back to the list for the next row.
        for (row in 0..1) {
            val list = results().childFragmentManager.findFragmentById(R.id.fragment_container) as BooksFragment
            list.binding.booksRecycler.findViewHolderForAdapterPosition(row)!!.itemView.performClick()
            assertTrue(waitUntil { results().childFragmentManager.findFragmentById(R.id.fragment_container) is BookDetailsFragment })
            settle()
            // performIdentifierAction returns true only if the menu item was handled.
            assertTrue(activity.binding.appbar.toolbar.menu.performIdentifierAction(R.id.action_wishlist, 0))
            activity.onBackPressed()
            settle()
        }
        // Ids 1 and 2 in tap order are kept on the device only: no wishlist request reached the
        // server while logged out.
        assertEquals(listOf("1", "2"), stored())
        assertEquals(emptyList<String>(), server.requestLog().filter { it.contains("/wishlist") })

        // Log in on the start page.
        activity.binding.bottomNavigation.selectedItemId = R.id.action_home
        settle()
        val start = activity.supportFragmentManager.findFragmentByTag(StartFragment.tag) as StartFragment
        val startLayout = start.childFragmentManager.findFragmentById(R.id.start) as StartLayoutFragment
        // The account button opens the login form as a child of the start tab.
        startLayout.binding!!.imageButtonAccount.performClick()
        settle()
        val login = start.childFragmentManager.fragments.first { it is LoginFragment } as LoginFragment
        login.binding!!.usernameInput.setText(StubServer.SEED_USER)
        login.binding!!.passwordInput.setText(StubServer.SEED_PASSWORD)
        login.binding!!.buttonLogin.performClick()

        // Polls until upload and reload have both finished: two items on the server and the same
        // two ids on the device, in any order.
        assertTrue(waitUntil { server.wishlist(StubServer.SEED_USER).size() == 2 && stored().sorted() == listOf("1", "2") })
        settle()
        // The server list has the book it already held first and the uploaded one after it.
        assertEquals(listOf("2", "1"), server.wishlist(StubServer.SEED_USER).map { it.asJsonObject["book_id"].asString })
        // One add request in total: the book already on the server is not sent again.
        assertEquals(1, server.requestLog().count { it == "POST /api/user/wishlist/add" })
        // After the reload the device list has the server's order, not the original tap order.
        assertEquals(listOf("2", "1"), stored())
        // The badge counts the two items of the reloaded list.
        assertEquals(2, activity.binding.bottomNavigation.getBadge(R.id.action_wishlist)?.number)
        assertEquals(activity.getString(R.string.logged_in), ShadowToast.getTextOfLatestToast())
    }
}
