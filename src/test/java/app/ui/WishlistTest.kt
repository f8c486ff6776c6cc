/*
 * Drives MainActivity under Robolectric against a StubServer to check the wishlist from three
 * entry points: the details toolbar menu, the cart row's long-press dialog and the wishlist tab.
 * Each test starts the server first. It then either launches the app logged out, or seeds an auth
 * token and user name into the default preferences before launch, so the app syncs with the
 * server's list. Helpers read the outcome from three places: the first list stored on the device
 * by BookResultsFragment.loadWishlists, the bottom navigation badge, and the server's own list and
 * request log. Logged-out tests expect no wishlist request at all, and logged-in tests wait until
 * device and server agree.
 */
package app.ui

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.preference.PreferenceManager
import de.lordenor.buchfreund.AppTestSupport
import de.lordenor.buchfreund.AppTestSupport.settle
import de.lordenor.buchfreund.AppTestSupport.waitUntil
import de.lordenor.buchfreund.BookDetailsFragment
import de.lordenor.buchfreund.BooksFragment
import de.lordenor.buchfreund.MainActivity
import de.lordenor.buchfreund.R
import de.lordenor.buchfreund.model.WishlistRequest
import de.lordenor.buchfreund.model.WishlistResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import retrofit2.Callback
import retrofit2.Response
import stubserver.StubServer

/**
 * The wishlist: adding and removing from a book's details, the wishlist tab (rows, tap, long press,
 * its own details menu), logged out on the device and logged in on the server.
 */
@RunWith(RobolectricTestRunner::class)
class WishlistTest {

    /**
     * Set by each test from AppTestSupport.startServer before any helper that reads serverIds or
     * wishlistRequests runs.
     */
    private lateinit var server: StubServer
    /**
     * Set by openDetailsByLink or straight from a launch; every helper reaches the toolbar, bottom
     * navigation and fragments through it.
     */
    private lateinit var activity: MainActivity

    /**
     * Must run before launch; commit writes synchronously, so the starting app finds the seeded
     * token and user name and loads that user's lists from the server.
     */
    private fun logInBeforeStart() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
            .putString("userAuth", StubServer.SEED_TOKEN).putString("username", StubServer.SEED_USER).commit()
    }

    /** Opens the app on a search link whose one hit opens its details on the search tab. */
    private fun openDetailsByLink(query: String): SearchResultsFragment {
        // A view intent on a search-results URL, as a user opening a search link would send, with
        // the given query appended.
        activity = AppTestSupport.launch(
            Intent(Intent.ACTION_VIEW, Uri.parse("https://www.shop.example/de/suche/ergebnisse?$query"))
        ).get()
        val search = activity.supportFragmentManager.findFragmentByTag(SearchFragment.tag) as SearchFragment
        // The details sit two fragment managers deep: SearchFragment holds the RESULTS fragment,
        // whose container holds BookDetailsFragment; waitUntil polls until that chain exists, and
        // the assertion fails the test if it never does.
        assertTrue(waitUntil {
            val results = search.childFragmentManager.findFragmentByTag("RESULTS") as? SearchResultsFragment
            results?.childFragmentManager?.findFragmentById(R.id.fragment_container) is BookDetailsFragment
        })
        // Lets the details finish binding, so the toolbar menu holds its wishlist item before a
        // caller taps it.
        settle()
        return search.childFragmentManager.findFragmentByTag("RESULTS") as SearchResultsFragment
    }

    private fun tapWishlistMenu() {
        // performIdentifierAction returns false when no item with that id is in the menu, so this
        // fails at once if the details menu is not shown.
        assertTrue(activity.binding.appbar.toolbar.menu.performIdentifierAction(R.id.action_wishlist, 0))
    }

    /** The book ids of the first stored wishlist. */
    private fun stored(): List<String> = BookResultsFragment.loadWishlists(activity)[0].wishlistItems.map { it.bookId }

    /** The drawable the details menu's wishlist item shows. */
    private fun wishlistIcon(): Int =
        shadowOf(activity.binding.appbar.toolbar.menu.findItem(R.id.action_wishlist).icon).createdFromResId

    /**
     * Null when no badge exists on the wishlist item; the tests expect null, not zero, for an
     * empty wishlist.
     */
    private fun badge(): Int? = activity.binding.bottomNavigation.getBadge(R.id.action_wishlist)?.number

    /**
     * Reads the stub server's stored list for the seeded user and maps each JSON entry to its
     * book_id string, keeping the server's order.
     */
    private fun serverIds(): List<String> = server.wishlist(StubServer.SEED_USER).map { it.asJsonObject["book_id"].asString }

    /**
     * Every logged request whose text contains the wishlist path; the logged-out tests assert that
     * this stays empty.
     */
    private fun wishlistRequests() = server.requestLog().filter { it.contains("/wishlist/") }

    private fun openWishlistTab(): BooksFragment {
        // Setting the selected item switches tabs as a user tap would; the tab's list is a
        // BooksFragment inside BookResultsFragment.
        activity.binding.bottomNavigation.selectedItemId = R.id.action_wishlist
        settle()
        val tab = activity.supportFragmentManager.findFragmentByTag(BookResultsFragment.tag) as BookResultsFragment
        // findBooksFragment returns a nullable result, and the !! fails the test at once if the
        // tab has no list.
        return tab.findBooksFragment()!!
    }

    private fun rowTitles(list: BooksFragment): List<String> {
        val recycler = list.binding.booksRecycler
        // Only the recycler's attached children are read, so the titles are those of bound rows,
        // in layout order.
        return (0 until recycler.childCount).map { recycler.getChildAt(it).findViewById<android.widget.TextView>(R.id.title_text).text.toString() }
    }

    private fun confirmLatestDialog() {
        // Takes the most recently shown dialog, which must be an AlertDialog, and confirms it
        // through its positive button.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    /** Puts the book of the open details into the cart, opens the cart tab and long-presses its row: the item's menu. */
    private fun cartItemMenuOf(details: SearchResultsFragment, title: String): AlertDialog {
        // The details are read from the results fragment's own container, the same place
        // openDetailsByLink waited on.
        val book = details.childFragmentManager.findFragmentById(R.id.fragment_container) as BookDetailsFragment
        book.binding!!.buttonAddToCart.performClick()
        settle()
        // The settle after the add lets the cart take the book before the tab switch, and the next
        // settle lets the cart lay out its rows.
        activity.binding.bottomNavigation.selectedItemId = R.id.action_shopping_cart
        settle()
        val cart = activity.supportFragmentManager.findFragmentByTag(ShoppingCartFragment.TAG)!!
        var row: View? = null
        // The cart fills its rows asynchronously, so the row is searched for again on each poll;
        // the cart's view may still be null at first.
        assertTrue(waitUntil {
            row = cart.view?.let { cartRow(it, title) }
            row != null
        })
        // The long press opens the item's dialog, which then is the latest dialog.
        row!!.performLongClick()
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    private fun cartRow(view: View, title: String): View? {
        // Depth-first search for a row itself: a view that holds a title text equal to title and
        // whose direct parent is a RecyclerView, so nested views inside a row, which also find the
        // title, are not returned.
        if (view.findViewById<android.widget.TextView>(R.id.textView_title)?.text?.toString() == title
            && view.parent is androidx.recyclerview.widget.RecyclerView) return view
        if (view is android.view.ViewGroup) for (i in 0 until view.childCount) cartRow(view.getChildAt(i), title)?.let { return it }
        return null
    }

    private fun pressWishlistButton(dialog: AlertDialog, label: Int) {
        // The wishlist action sits on the neutral button; checking its label first proves that the
        // dialog offers add or remove as the test expects.
        val button = dialog.getButton(DialogInterface.BUTTON_NEUTRAL)
        assertEquals(activity.getString(label), button.text.toString())
        button.performClick()
        settle()
    }

    @Test
    fun cartItemsWishlistActionKeepsTheWishlistOnTheDeviceWhenLoggedOut() {
        server = AppTestSupport.startServer()
        val details = openDetailsByLink("titel=Zauberberg")
        pressWishlistButton(cartItemMenuOf(details, "Der Zauberberg"), R.string.add_to_wishlist)
        // Book id 1 is the Zauberberg hit; it is the only stored item, and the badge counts it.
        assertEquals(listOf("1"), stored())
        assertEquals(1, badge())
        assertEquals(activity.getString(R.string.added_to_wishlist), ShadowToast.getTextOfLatestToast())

        val cart = activity.supportFragmentManager.findFragmentByTag(ShoppingCartFragment.TAG)!!
        // The cart row is searched for again and long-pressed anew, and the new dialog's neutral
        // button now offers removal.
        cartRow(cart.requireView(), "Der Zauberberg")!!.performLongClick()
        pressWishlistButton(ShadowDialog.getLatestDialog() as AlertDialog, R.string.remove_from_wishlist)
        assertEquals(emptyList<String>(), stored())
        assertNull(badge())
        // Over the whole test no wishlist request reached the server.
        assertEquals(emptyList<String>(), wishlistRequests())
    }

    @Test
    fun cartItemsWishlistActionChangesTheServersWishlistWhenLoggedIn() {
        server = AppTestSupport.startServer()
        logInBeforeStart()
        val details = openDetailsByLink("titel=Zauberberg")
        // On launch the logged-in user's server list, holding book 2, is copied to the device;
        // waiting for it keeps the add from racing that load.
        assertTrue(waitUntil { stored() == listOf("2") })
        pressWishlistButton(cartItemMenuOf(details, "Der Zauberberg"), R.string.add_to_wishlist)
        // The added book follows the existing one on both sides, and the badge counts both.
        assertTrue(waitUntil { stored() == listOf("2", "1") })
        assertEquals(listOf("2", "1"), serverIds())
        assertEquals(2, badge())

        val cart = activity.supportFragmentManager.findFragmentByTag(ShoppingCartFragment.TAG)!!
        cartRow(cart.requireView(), "Der Zauberberg")!!.performLongClick()
        pressWishlistButton(ShadowDialog.getLatestDialog() as AlertDialog, R.string.remove_from_wishlist)
        assertTrue(waitUntil { stored() == listOf("2") })
        assertEquals(listOf("2"), serverIds())
        assertEquals(1, badge())
    }

    @Test
    fun detailsMenuKeepsTheWishlistOnTheDeviceWhenLoggedOut() {
        server = AppTestSupport.startServer()
        openDetailsByLink("titel=Zauberberg")
        // Logged out with nothing stored, there is no badge yet.
        assertNull(badge())

        tapWishlistMenu()
        assertEquals(listOf("1"), stored())
        assertEquals(activity.getString(R.string.added_to_wishlist), ShadowToast.getTextOfLatestToast())
        assertEquals(1, badge())

        // The same menu item toggles, so the second tap removes the book the first one added.
        tapWishlistMenu()
        assertEquals(emptyList<String>(), stored())
        assertEquals(activity.getString(R.string.removed_from_wishlist), ShadowToast.getTextOfLatestToast())
        assertNull(badge())
        // Drains pending work before the log is read, so a late wishlist call would still show up.
        settle()
        assertEquals(emptyList<String>(), wishlistRequests())
    }

    @Test
    fun detailsMenuChangesTheServersWishlistWhenLoggedInAndReloadsIt() {
        server = AppTestSupport.startServer()
        logInBeforeStart()
        openDetailsByLink("titel=Zauberberg")
        // On start a logged-in user's lists are fetched from the server.
        assertTrue(waitUntil { stored() == listOf("2") })
        assertEquals(1, badge())

        tapWishlistMenu()
        // Each change waits for the server's reply and the reload; the device list, server list
        // and badge all follow the same order.
        assertTrue(waitUntil { stored() == listOf("2", "1") })
        assertEquals(listOf("2", "1"), serverIds())
        assertEquals(2, badge())
        assertEquals(activity.getString(R.string.added_to_wishlist), ShadowToast.getTextOfLatestToast())

        tapWishlistMenu()
        assertTrue(waitUntil { stored() == listOf("2") })
        assertEquals(listOf("2"), serverIds())
        assertEquals(1, badge())
        assertEquals(activity.getString(R.string.removed_from_wishlist), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun wishlistTabShowsTheDevicesItemsOpensOneAndLongPressRemovesIt() {
        server = AppTestSupport.startServer()
        openDetailsByLink("titel=Zauberberg")
        // Opened before anything was added, the tab shows only its empty text.
        var list = openWishlistTab()
        assertEquals(View.VISIBLE, list.binding.emptyText.visibility)
        assertEquals(activity.getString(R.string.no_wishlist_items), list.binding.emptyText.text.toString())

        // Back on the search tab the details of the link's book show again, so the toolbar's
        // wishlist item adds it from there.
        activity.binding.bottomNavigation.selectedItemId = R.id.action_search
        settle()
        tapWishlistMenu()
        list = openWishlistTab()
        assertEquals(View.GONE, list.binding.emptyText.visibility)
        assertEquals(listOf("Der Zauberberg"), rowTitles(list))

        // A tap looks the book up and opens its details.
        list.binding.booksRecycler.getChildAt(0).performClick()
        // The details open inside the wishlist tab's own BookResultsFragment, once the tapped book
        // has been looked up.
        val tab = list.parentFragment as BookResultsFragment
        assertTrue(waitUntil {
            (tab.childFragmentManager.findFragmentById(R.id.fragment_container) as? BookDetailsFragment)?.book?.title == "Der Zauberberg"
        })
        // Back pops the details so the list shows again; the list is then fetched anew from the
        // tab instead of reusing the old reference.
        activity.onBackPressed()
        settle()

        // A long press asks, then removes the book.
        list = tab.findBooksFragment()!!
        list.binding.booksRecycler.getChildAt(0).performLongClick()
        // The long press only asks; the book goes once the confirmation's positive button is
        // clicked.
        confirmLatestDialog()
        settle()
        assertEquals(emptyList<String>(), stored())
        assertEquals(View.VISIBLE, list.binding.emptyText.visibility)
        assertNull(badge())
        assertEquals(activity.getString(R.string.removed_from_wishlist), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun wishlistTabShowsTheServersItemsAndItsDetailsMenuRemovesOneThere() {
        server = AppTestSupport.startServer()
        logInBeforeStart()
        // Launched without a link; the controller is kept to take the activity through its
        // lifecycle at the end.
        val controller = AppTestSupport.launch()
        activity = controller.get()
        assertTrue(waitUntil { stored() == listOf("2") })
        val list = openWishlistTab()
        // Book 2, seeded on the server, shows by its full title once the lists have loaded.
        assertEquals(listOf("Buddenbrooks. Verfall einer Familie"), rowTitles(list))

        list.binding.booksRecycler.getChildAt(0).performClick()
        val tab = list.parentFragment as BookResultsFragment
        assertTrue(waitUntil { tab.childFragmentManager.findFragmentById(R.id.fragment_container) is BookDetailsFragment })
        settle()
        // The filled heart marks a book that is already on the wishlist.
        assertEquals(R.drawable.ic_favorite_black_24dp, wishlistIcon())
        tapWishlistMenu()
        // A successful reply without a body still closes the progress dialog.
        val progress = ShadowDialog.getLatestDialog() as AlertDialog
        // Builds the removal callback by reflection from the runtime binary name of the object
        // that removeWishlistItem creates; its single constructor gets the tab for each parameter
        // type the tab is an instance of, and the progress dialog for every other parameter.
        @Suppress("UNCHECKED_CAST")
        val removed = Class.forName("app.ui.BookResultsFragment\$removeWishlistItem\$callback\$1").declaredConstructors.single()
            .let { c -> c.isAccessible = true; c.newInstance(*c.parameterTypes.map { if (it.isInstance(tab)) tab else progress }.toTypedArray()) }
            as Callback<WishlistResponse>
        // The call object only fills onResponse's first argument; Response.success(null) drives
        // the path in which a successful reply carries no body.
        removed.onResponse(ApiClient.service.removeFromWishlist(WishlistRequest("2", 1, 101)), Response.success(null))
        assertTrue(!progress.isShowing)
        // The tap's own request ran as well, so the test waits until both the server list and the
        // device list are empty.
        assertTrue(waitUntil { serverIds().isEmpty() && stored().isEmpty() })
        assertNull(badge())
        assertEquals(activity.getString(R.string.removed_from_wishlist), ShadowToast.getTextOfLatestToast())
        // The menu, built again over the details, shows the book as no longer on the wishlist.
        activity.invalidateOptionsMenu()
        settle()
        assertEquals(R.drawable.ic_favorite_border_black_24dp, wishlistIcon())
        // A second tap puts it back.
        tapWishlistMenu()
        assertTrue(waitUntil { serverIds() == listOf("2") && stored() == listOf("2") })
        assertEquals(1, badge())
        assertEquals(activity.getString(R.string.added_to_wishlist), ShadowToast.getTextOfLatestToast())

        // Lists arriving after the app was left do not crash it.
        val lists = BookResultsFragment.loadWishlists(activity)
        val left = tab.findBooksFragment()!!
        // Takes the activity through pause, stop and destroy, so the callback below runs for a
        // list whose activity has been destroyed.
        controller.pause().stop().destroy()
        // The test passes as long as onResponse returns without throwing; nothing is asserted
        // after it.
        BooksCallback(left).onResponse(ApiClient.service.getWishlists(), Response.success(lists))
    }
}
