/*
 * Drives the book details screen end to end against the stub server. openThomasMann runs an author
 * search through MainActivity, waits for the two results, taps a row and waits until the details
 * fragment has its view. Each test then acts on the details (share, seller link, cart, contact,
 * price offer) and checks both the UI and what the server recorded. Screens are found through the
 * fragment tree: the search tab, its RESULTS child, and then whatever that child holds in
 * fragment_container. Navigating swaps what that container shows.
 */
package de.lordenor.buchfreund

import android.content.Intent
import android.view.View
import androidx.preference.PreferenceManager
import app.ui.SearchResultsFragment
import app.ui.DirectContactFragment
import app.ui.PriceSuggestionFragment
import app.ui.PriceSuggestionStatusFragment
import app.ui.SearchFragment
import app.ui.SellerFragment
import de.lordenor.buchfreund.model.Search
import de.lordenor.buchfreund.model.seller.UserPriceOfferResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

/**
 * Each test starts its own stub server first, because startServer resets the state that the
 * assertions read.
 */
@RunWith(RobolectricTestRunner::class)
class BookDetailsTest {

    /**
     * Returns null until the search tab has created its results child, so waitUntil can poll it
     * before the search has run.
     */
    private fun results(activity: MainActivity) =
        (activity.fragments[SearchFragment.tag] as SearchFragment).childFragmentManager
            .findFragmentByTag("RESULTS") as SearchResultsFragment?

    private fun shown(activity: MainActivity) =
        results(activity)?.childFragmentManager?.findFragmentById(R.id.fragment_container)

    /**
     * Throws ClassCastException if another screen is on top, so callers use it only after waiting
     * for BookDetailsFragment.
     */
    private fun details(activity: MainActivity) = shown(activity) as BookDetailsFragment

    /** A menu item as the toolbar holds it. */
    private fun menu(activity: MainActivity, id: Int): android.view.MenuItem {
        // Invalidating the menu and settling makes the activity rebuild the toolbar menu for the
        // current screen before findItem runs.
        activity.invalidateOptionsMenu()
        AppTestSupport.settle(100)
        return activity.binding.appbar.toolbar.menu.findItem(id)!!
    }

    /** Searches Thomas Mann on the search tab and taps a row: 0 Der Zauberberg, 1 Buddenbrooks. */
    private fun openThomasMann(row: Int = 0, loggedIn: Boolean = false): MainActivity {
        // Written before launch so the app starts logged in as the seed user. commit() writes at
        // once, where apply() would write in the background.
        if (loggedIn) {
            PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication())
                .edit().putString("userAuth", StubServer.SEED_TOKEN).commit()
        }
        val activity = AppTestSupport.launch().get()
        activity.showSearchResults(Search(author = "Thomas Mann"), 1, 0)
        // The stub holds exactly two books for this author, and waiting on the count keeps the
        // test from tapping an empty list.
        assertTrue(AppTestSupport.waitUntil { results(activity)?.resultCount == 2 })
        AppTestSupport.settle()
        val recycler = (shown(activity) as BooksFragment).binding.booksRecycler
        // findViewHolderForAdapterPosition returns null until the row is laid out, which is why
        // settle runs first.
        recycler.findViewHolderForAdapterPosition(row)!!.itemView.performClick()
        // The view check matters because the fragment is in the container before its view exists.
        assertTrue(AppTestSupport.waitUntil { shown(activity) is BookDetailsFragment && details(activity).view != null })
        AppTestSupport.settle()
        return activity
    }

    @Test
    fun detailsShowTheBookLinkTheSellerAndShareIt() {
        AppTestSupport.startServer()
        val activity = openThomasMann()
        val details = details(activity)
        assertEquals("Der Zauberberg", activity.supportActionBar!!.title)
        val shownTexts = AppTestSupport.texts(details.requireView())
        assertTrue(shownTexts.contains("Der Zauberberg"))
        assertTrue(shownTexts.contains("Thomas Mann"))
        assertTrue(shownTexts.contains("Antiquariat Lindenblatt"))
        // The price is checked as a substring, so the test does not depend on how the locale
        // formats currency.
        assertTrue(shownTexts.any { it.contains("185") })
        // shipping to the first country, loaded with the details
        assertTrue(shownTexts.any { it.contains("3,50") || it.contains("3.50") })
        assertTrue(details.binding!!.textViewDetails.text.contains("S. Fischer"))
        // The description starts at three lines. The toggle removes the limit and changes its own
        // label.
        assertEquals(3, details.binding!!.descriptionText.maxLines)
        details.binding!!.descriptionToggle.performClick()
        assertEquals(Int.MAX_VALUE, details.binding!!.descriptionText.maxLines)
        assertEquals(activity.getString(R.string.show_less_description), details.binding!!.descriptionToggle.text.toString())
        // the start page lists it first among the recently seen books
        assertEquals("Der Zauberberg", StartLayoutFragment.historyStore.loadLastSeen(activity)[0].title)

        // the menu shares the book
        assertTrue(activity.onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL, menu(activity, R.id.action_share)))
        val chooser = shadowOf(activity).nextStartedActivity
        // The send intent may come wrapped in a chooser. The inner intent is used when present,
        // otherwise the started intent itself.
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT) ?: chooser
        assertEquals(Intent.ACTION_SEND, share.action)
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("Der Zauberberg\nThomas Mann\n"))

        // the seller's name opens the seller's profile
        details.binding!!.textViewSeller.performClick()
        assertTrue(AppTestSupport.waitUntil { shown(activity) is SellerFragment })
        val seller = shown(activity) as SellerFragment
        // 101 is the seller id the stub gives book 1, the same pairing CartScreen.put uses.
        assertEquals(101, seller.seller.id)

        // a favourite of the seller opens by its position in the seller's list
        val favourites = seller.binding!!.recyclerView
        assertTrue(AppTestSupport.waitUntil { favourites.adapter?.itemCount == 2 })
        AppTestSupport.settle()
        // Position 1 is the seller's second favourite, and its title is checked below.
        favourites.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // The favourite opens inside a new SearchResultsFragment within the container, so the
        // lookup goes one level deeper than shown() does.
        assertTrue(AppTestSupport.waitUntil {
            ((shown(activity) as? SearchResultsFragment)?.childFragmentManager
                ?.findFragmentById(R.id.fragment_container) as? BookDetailsFragment)?.view != null
        })
        val favourite = (shown(activity) as SearchResultsFragment).childFragmentManager
            .findFragmentById(R.id.fragment_container) as BookDetailsFragment
        assertEquals("Die Blechtrommel", favourite.binding!!.textViewTitle.text.toString())

        // Back leads through the seller and the details to the list
        repeat(3) {
            // Each press pops one entry, and settle lets the pop finish before the next. After
            // three presses the list is on top again, and the title shows the result count of 2.
            activity.onBackPressed()
            AppTestSupport.settle(200)
        }
        assertTrue(shown(activity) is BooksFragment)
        assertEquals(activity.getString(R.string.results, 2), activity.supportActionBar!!.title)
    }

    @Test
    fun addToCartFillsTheServersCartAndTheBadge() {
        val server = AppTestSupport.startServer()
        val activity = openThomasMann()
        val prefs = PreferenceManager.getDefaultSharedPreferences(activity)
        // The cart UUID is already stored right after launch. It keys the server-side cart that
        // server.carts reads.
        val uuid = prefs.getString("shoppingCartUUID", null)!!

        details(activity).binding!!.buttonAddToCart.performClick()
        // cnt_books in preferences holds the book count, and the badge is expected to match it.
        assertTrue(AppTestSupport.waitUntil { prefs.getInt("cnt_books", 0) == 1 })
        assertEquals(1, activity.binding.bottomNavigation.getBadge(R.id.action_shopping_cart)?.number)
        val cart = server.carts(uuid)
        assertEquals(1, cart.size())
        // The cart JSON carries book_id as a string, so "1" is compared rather than a number.
        assertEquals("1", cart[0].asJsonObject.getAsJsonArray("items")[0].asJsonObject.get("book_id").asString)

        // a second copy does not exist: the server refuses, the count stays
        details(activity).binding!!.buttonAddToCart.performClick()
        AppTestSupport.settle()
        assertEquals(1, prefs.getInt("cnt_books", 0))
        // The refusal reaches the user as a dialog whose message sits in android.R.id.message.
        assertEquals(activity.getString(R.string.no_more_copies_available),
            (org.robolectric.shadows.ShadowDialog.getLatestDialog()
                .findViewById<android.widget.TextView>(android.R.id.message)).text.toString())
    }

    @Test
    fun askTheSellerSendsTheMessageAndTheDetailsKeepIt() {
        val server = AppTestSupport.startServer()
        // Buddenbrooks: the seed user has not asked about it yet
        val activity = openThomasMann(row = 1, loggedIn = true)

        details(activity).binding!!.buttonContactSeller.performClick()
        AppTestSupport.settle()
        val contact = shown(activity) as DirectContactFragment
        contact.binding!!.messageEditText.setText("Wo steht der Namenseintrag?")
        contact.binding!!.sendButton.performClick()
        assertTrue(AppTestSupport.waitUntil { contact.binding!!.messageSentTextView.visibility == View.VISIBLE })
        // single() also proves that exactly one request was stored for this user and book 2, the
        // second row.
        val sent = server.userRequests().single { it.get("_user").asString == StubServer.SEED_USER && it.get("book_id").asInt == 2 }
        assertEquals("Wo steht der Namenseintrag?", sent.get("user_request_message").asString)
        // After a successful send the message field is disabled.
        assertTrue(!contact.binding!!.messageEditText.isEnabled)

        // back on the details, the request is known and shown read-only
        activity.onBackPressed()
        // Waits on userRequest as well, because the fragment returns before its request data is
        // filled in.
        assertTrue(AppTestSupport.waitUntil { shown(activity) is BookDetailsFragment && details(activity).userRequest != null })
        details(activity).binding!!.buttonContactSeller.performClick()
        AppTestSupport.settle()
        val again = shown(activity) as DirectContactFragment
        assertEquals("Wo steht der Namenseintrag?", again.binding!!.messageEditText.text.toString())
        // When a request already exists, the contact screen shows it with no send button.
        assertEquals(View.GONE, again.binding!!.sendButton.visibility)
    }

    @Test
    fun suggestAPriceSendsTheOfferAndShowsIt() {
        val server = AppTestSupport.startServer()
        val activity = openThomasMann(loggedIn = true)

        details(activity).binding!!.buttonPriceSuggestion.performClick()
        AppTestSupport.settle()
        val suggestion = shown(activity) as PriceSuggestionFragment
        // 150 is below the book's price of 185.
        suggestion.binding!!.editTextPrice.setText("150")
        suggestion.binding!!.buttonSend.performClick()
        assertTrue(AppTestSupport.waitUntil { shown(activity) is PriceSuggestionStatusFragment })
        // Book 1 is the first row, the one openThomasMann opens by default.
        val offer = server.priceOffers().single { it.get("_user").asString == StubServer.SEED_USER && it.get("book_id").asInt == 1 }
        assertEquals(150.0, offer.get("user_price").asDouble, 0.001)
        // The test never enters a validity period, so the 48 hours come from the app itself.
        assertEquals(48, offer.get("user_price_valid_hours").asInt)
        assertEquals(StubServer.SEED_USER, offer.get("_user").asString)
        AppTestSupport.settle()
        assertTrue(AppTestSupport.texts(shown(activity)!!.requireView())
            .contains(activity.getString(R.string.price_suggestion_checked_title)))

        // the details hold the offer: the button now opens its status
        activity.onBackPressed()
        assertTrue(AppTestSupport.waitUntil { shown(activity) is BookDetailsFragment })
        // Once the details hold an offer, the same button leads to its status instead of a new
        // suggestion.
        assertNotNull(details(activity).userPriceOffer)
        details(activity).binding!!.buttonPriceSuggestion.performClick()
        AppTestSupport.settle()
        assertTrue(shown(activity) is PriceSuggestionStatusFragment)
    }

    @Test
    fun anAnsweredOfferGoesIntoTheCartAtItsPrice() {
        val server = AppTestSupport.startServer()
        // the seed user's offer for Die Blechtrommel (320 EUR) gets a counter-offer of 300 EUR
        val offerId = server.priceOffers().single { it.get("book_id").asInt == 3 }.get("id").asInt
        // Answers through the seller API before the app launches, so the app finds an offer that
        // already has a counter-offer.
        assertTrue(app.upload.SellerApiClient.sellerApi.respondToUserPriceOffer(StubServer.SELLER_KEY,
            UserPriceOfferResponse(offerId, "Mein Gegenvorschlag", 300.0)).execute().isSuccessful)
        PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication())
            .edit().putString("userAuth", StubServer.SEED_TOKEN).commit()
        val activity = AppTestSupport.launch().get()
        val prefs = PreferenceManager.getDefaultSharedPreferences(activity)
        activity.showSearchResults(Search(author = "Grass"), 1, 0)
        // No row is tapped here: for this search the wait expects the details to appear on their
        // own.
        assertTrue(AppTestSupport.waitUntil { shown(activity) is BookDetailsFragment && details(activity).userPriceOffer != null })

        details(activity).binding!!.buttonPriceSuggestion.performClick()
        AppTestSupport.settle()
        val status = shown(activity) as PriceSuggestionStatusFragment
        assertTrue(AppTestSupport.texts(status.requireView())
            .contains(activity.getString(R.string.price_suggestion_counter_suggestion_title)))
        status.requireView().findViewById<View>(R.id.button_add_to_cart).performClick()
        assertTrue(AppTestSupport.waitUntil { prefs.getInt("cnt_books", 0) == 1 })
        val item = server.carts(prefs.getString("shoppingCartUUID", null)!!)[0].asJsonObject
            .getAsJsonArray("items")[0].asJsonObject
        assertEquals("3", item.get("book_id").asString)
        // The cart line carries the counter-offer of 300 as its discount_price, not the 320 list
        // price.
        assertEquals(300.0, item.getAsJsonObject("book").get("discount_price").asDouble, 0.001)
        // After the cart add, the app leaves the status screen and returns to the details.
        assertTrue(AppTestSupport.waitUntil { shown(activity) is BookDetailsFragment })
    }
}
