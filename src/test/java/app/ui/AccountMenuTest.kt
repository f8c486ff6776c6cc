/*
 * Drives the logged-in account popup and the screens it opens under Robolectric against a
 * StubServer. Every step is checked in the UI and also in the server's records or the stored
 * preferences. AccountScreens writes the preferences a login would store, launches MainActivity
 * and finds the start page, the top of its child stack and the latest dialog; the other account
 * tests import these helpers. Each test starts its own server, clicks through the screens and
 * calls settle or waitUntil so asynchronous replies land before the asserts. Seller answers are
 * posted straight to the server's seller API, which changes what the app sees on its next fetch.
 */
package app.ui

import app.ui.AccountScreens.dialogMessage
import app.ui.AccountScreens.launchLoggedIn
import app.ui.AccountScreens.shownDialog
import app.ui.AccountScreens.startLayout
import app.ui.AccountScreens.startTop
import app.ui.AccountScreens.tapInAccountMenu
import android.app.AlertDialog
import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import kotlin.jvm.internal.Ref
import retrofit2.Response
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import androidx.preference.PreferenceManager
import org.robolectric.RuntimeEnvironment
import com.google.gson.Gson
import de.lordenor.buchfreund.AppTestSupport
import de.lordenor.buchfreund.BookDetailsFragment
import de.lordenor.buchfreund.MainActivity
import de.lordenor.buchfreund.R
import de.lordenor.buchfreund.StartLayoutFragment
import de.lordenor.buchfreund.model.Search
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer

/** The account screens as the user reaches them (shared by the account tests). */
internal object AccountScreens {
    /** The start page of [activity] and what its child stack shows on top. */
    fun startLayout(activity: MainActivity) =
        (activity.supportFragmentManager.findFragmentByTag(StartFragment.tag) as StartFragment)
            .childFragmentManager.findFragmentById(R.id.start) as StartLayoutFragment

    /**
     * The fragment in the frame_start container, or null when nothing is stacked over the start
     * page.
     */
    fun startTop(activity: MainActivity) =
        (activity.supportFragmentManager.findFragmentByTag(StartFragment.tag) as StartFragment)
            .childFragmentManager.findFragmentById(R.id.frame_start)

    /** Stores the seed user's session (and the addresses a login fetches) as the login screen does, then starts the app. */
    fun launchLoggedIn(server: StubServer): MainActivity {
        val context = RuntimeEnvironment.getApplication()
        // The preferences are written before launch, so the activity finds a session already
        // stored when it starts; the addresses come from the server's own record of the seed user.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
            .putString("userAuth", StubServer.SEED_TOKEN)
            .putString("email", StubServer.SEED_EMAIL)
            .putString("username", StubServer.SEED_USER)
            .putBoolean("hasActiveSellerAccount", false)
            .putString("addressesJSON", Gson().toJson(server.addresses(StubServer.SEED_USER)))
            .apply()
        return AppTestSupport.launch().get()
    }

    /** Opens the account popup with the start page's account button and taps [buttonId] in it. */
    fun tapInAccountMenu(activity: MainActivity, buttonId: Int) {
        // The popup exists only after the account button is clicked and the looper settles, which
        // is why startLayout is looked up again for the second click.
        startLayout(activity).binding!!.imageButtonAccount.performClick()
        AppTestSupport.settle()
        startLayout(activity).popupWindow!!.contentView.findViewById<View>(buttonId).performClick()
        AppTestSupport.settle()
    }

    /**
     * Robolectric keeps the last dialog even after it closes; the isShowing filter turns a
     * dismissed dialog into null.
     */
    fun shownDialog(): AlertDialog? =
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog?)?.takeIf { it.isShowing }

    /**
     * Reads the standard message view; the result is null when no dialog is showing or the dialog
     * has no message.
     */
    fun dialogMessage(): String? = shownDialog()?.findViewById<TextView>(android.R.id.message)?.text?.toString()
}

@RunWith(RobolectricTestRunner::class)
class AccountMenuTest {

    @Test
    fun accountMenuShowsTheUserAndLogoutEndsTheSessionEverywhere() {
        val server = AppTestSupport.startServer()
        val activity = launchLoggedIn(server)
        val prefs = PreferenceManager.getDefaultSharedPreferences(activity)
        // The stored token reaches the API client at startup, with no login step.
        assertEquals(StubServer.SEED_TOKEN, ApiClient.userAuth)

        startLayout(activity).binding!!.imageButtonAccount.performClick()
        AppTestSupport.settle()
        val popup = startLayout(activity).popupWindow!!
        assertTrue(popup.isShowing)
        val shown = AppTestSupport.texts(popup.contentView)
        // The list of texts is passed as the failure message, so a failed check shows what the
        // popup did contain.
        assertTrue(shown.toString(), shown.contains(StubServer.SEED_USER) && shown.contains(StubServer.SEED_EMAIL))
        // no seller account, no seller key: no seller entries
        assertEquals(View.GONE, popup.contentView.findViewById<View>(R.id.button_seller_menu).visibility)
        assertEquals(View.GONE, popup.contentView.findViewById<View>(R.id.button_seller_logout).visibility)

        popup.contentView.findViewById<View>(R.id.button_logout).performClick()
        val confirm = shownDialog()!!
        assertEquals(activity.getString(R.string.are_you_sure), dialogMessage())
        // The log size is taken before confirming, so only requests caused by the logout are
        // examined below.
        val before = server.requestLog().size
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        AppTestSupport.settle()

        // Logout removes the session keys from the default preferences and the token from the
        // client.
        assertNull(prefs.getString("userAuth", null))
        assertNull(prefs.getString("username", null))
        assertNull(prefs.getString("addressesJSON", null))
        assertNull(ApiClient.userAuth)
        assertFalse(popup.isShowing)
        assertEquals(activity.getString(R.string.logged_out), ShadowToast.getTextOfLatestToast())
        assertFalse(startLayout(activity).binding!!.textViewWelcome.text.contains(StubServer.SEED_USER))
        // the device's cart is fetched again, without the token
        assertTrue(server.requestLog().subList(before, server.requestLog().size).contains("POST /api/cart/show"))

        // logged out, the account button opens the login screen
        startLayout(activity).binding!!.imageButtonAccount.performClick()
        AppTestSupport.settle()
        // Once the session is gone, the same button pushes the login screen instead of the popup.
        assertTrue(startTop(activity) is LoginFragment)
    }

    @Test
    fun deleteAccountAsksForThePasswordAndThenLogsOut() {
        val server = AppTestSupport.startServer()
        val activity = launchLoggedIn(server)
        val prefs = PreferenceManager.getDefaultSharedPreferences(activity)
        tapInAccountMenu(activity, R.id.button_delete_account)
        val dialog = shownDialog()!!
        assertEquals(activity.getString(R.string.delete_user_account_message), dialogMessage())
        // The password field belongs to the dialog's custom view, so it is looked up on the
        // dialog.
        val password = dialog.findViewById<EditText>(R.id.editText_password)

        // a wrong password: marked on the field, the account and the session stay
        password.setText("falsch")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The wrong-password reply comes back asynchronously, so the test waits for the field
        // error rather than settling once.
        assertTrue(AppTestSupport.waitUntil { password.error != null })
        assertTrue(dialog.isShowing)
        assertNotNull(server.user(StubServer.SEED_USER))
        assertEquals(StubServer.SEED_TOKEN, prefs.getString("userAuth", null))

        password.setText(StubServer.SEED_PASSWORD)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The cleared token shows the deletion went through; after that the server no longer knows
        // the seed user.
        assertTrue(AppTestSupport.waitUntil { prefs.getString("userAuth", null) == null })
        assertNull(server.user(StubServer.SEED_USER))
        assertFalse(dialog.isShowing)
        assertNull(ApiClient.userAuth)
        assertEquals(activity.getString(R.string.logged_out), ShadowToast.getTextOfLatestToast())
    }

    /** The seller answers through the seller API (its own side, not the app's). */
    private fun sellerAnswers(server: StubServer, what: String, json: String) {
        // The URL is the seller base URL, then the seller key, the kind of record and a fixed last
        // segment; the JSON body names the id of the record being answered.
        val request = okhttp3.Request.Builder().url(server.sellerBaseUrl() + StubServer.SELLER_KEY + "/" + what + "/responde")
            .post(json.toRequestBody("application/json".toMediaType())).build()
        // use closes the response, and a non-success status fails the test here rather than later
        // in the UI checks.
        okhttp3.OkHttpClient().newCall(request).execute().use { assertTrue(it.isSuccessful) }
    }

    @Test
    fun myEnquiriesListTheQuestionsWithTheirAnswersAndATapOpensTheBook() {
        val server = AppTestSupport.startServer()
        val activity = launchLoggedIn(server)
        tapInAccountMenu(activity, R.id.button_messages)
        val list = (startTop(activity) as UserRequestsFragment).binding!!.recyclerView
        assertTrue(AppTestSupport.waitUntil { AppTestSupport.texts(list).contains("Der Zauberberg") })
        val row = AppTestSupport.texts(list)
        // One row's text starts with the question, contains the image note and ends with the
        // request, so all three checks apply to the same string.
        assertTrue(row.toString(), row.any { it.startsWith("Ist der Schutzumschlag vollständig erhalten?") &&
            it.contains(activity.getString(R.string.user_request_image_message)) && it.endsWith("Bitte ein Foto des Buchrückens.") })
        // Until the seller answers, the row shows the no-response text.
        assertTrue(row.toString(), row.contains(activity.getString(R.string.no_response_yet)))

        // once the seller has answered, the list shows the answer
        sellerAnswers(server, "userRequest", "{\"id\": 1, \"seller_message\": \"Ja, er ist vollständig.\"}")
        // The screen is left and reopened so that it fetches the list again, this time with the
        // answer.
        activity.onBackPressed()
        AppTestSupport.settle()
        tapInAccountMenu(activity, R.id.button_messages)
        val list2 = (startTop(activity) as UserRequestsFragment).binding!!.recyclerView
        assertTrue(AppTestSupport.waitUntil { AppTestSupport.texts(list2).contains("Ja, er ist vollständig.") })

        // a tap opens the book's details over the list
        AppTestSupport.waitUntil { AppTestSupport.texts(list2).contains("Der Zauberberg") }
        list2.getChildAt(0).performClick()
        assertTrue(AppTestSupport.waitUntil { startTop(activity) is BookDetailsFragment })
        val details = startTop(activity) as BookDetailsFragment
        assertTrue(AppTestSupport.waitUntil { AppTestSupport.texts(details.requireView()).contains("Der Zauberberg") })
    }

    @Test
    fun myPriceSuggestionsListTheOffersWithTheirStateAndAnAcceptedOneGoesToTheCart() {
        val server = AppTestSupport.startServer()
        val activity = launchLoggedIn(server)
        val prefs = PreferenceManager.getDefaultSharedPreferences(activity)
        tapInAccountMenu(activity, R.id.button_price_suggestions)
        var list = startTop(activity)!!.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        assertTrue(AppTestSupport.waitUntil { AppTestSupport.texts(list).contains("Die Blechtrommel") })
        // While this screen is on top, the action bar title shows its string.
        assertEquals(activity.getString(R.string.price_suggestions), activity.supportActionBar!!.title)
        var row = AppTestSupport.texts(list)
        // Before any answer, the row shows the user's own offer of 280.
        assertTrue(row.toString(), row.any { it.startsWith("Ihr Vorschlag von") && it.contains("280") })

        // the seller counters with 300: the row shows the counter offer at that price
        sellerAnswers(server, "userPriceOffer", "{\"id\": 1, \"accepted_price\": 300.0, \"seller_user_message\": \"300 geht.\"}")
        activity.onBackPressed()
        AppTestSupport.settle()
        tapInAccountMenu(activity, R.id.button_price_suggestions)
        list = startTop(activity)!!.requireView().findViewById(R.id.recyclerView)
        assertTrue(AppTestSupport.waitUntil { AppTestSupport.texts(list).contains(activity.getString(R.string.price_suggestion_counter_suggestion_title)) })
        row = AppTestSupport.texts(list)
        // After the counter offer, the row shows 320 next to the countered 300.
        assertTrue(row.toString(), row.any { it.contains("320") && it.contains("300") })

        // add to cart: the book lands in the device's cart at the agreed price
        list.getChildAt(0).findViewById<View>(R.id.button_add_to_cart).performClick()
        // cnt_books in the preferences counts the cart's books and becomes 1 once the add call
        // returns.
        assertTrue(AppTestSupport.waitUntil { prefs.getInt("cnt_books", 0) == 1 })
        assertEquals(activity.getString(R.string.article_added), ShadowToast.getTextOfLatestToast())
        // The server's cart for the device's UUID holds book 3 with the agreed 300 as its discount
        // price.
        val item = server.carts(prefs.getString("shoppingCartUUID", null))[0].asJsonObject.getAsJsonArray("items")[0].asJsonObject
        assertEquals("3", item.get("book_id").asString)
        assertEquals(300.0, item.getAsJsonObject("book").get("discount_price").asDouble, 0.001)
    }

    /** Pulls [fragment]'s list down to refresh it, as the user does. */
    private fun pullToRefresh(fragment: Fragment) {
        // The swipe container is found by a shared id, so this works for any fragment whose layout
        // uses that id.
        AppTestSupport.pullToRefresh(fragment.requireView().findViewById(R.id.swiperefresh))
    }

    @Test
    fun aRowTappedWhileItsListRefreshesStillWorks() {
        val server = AppTestSupport.startServer()
        val activity = launchLoggedIn(server)
        val prefs = PreferenceManager.getDefaultSharedPreferences(activity)
        tapInAccountMenu(activity, R.id.button_messages)
        val requests = startTop(activity) as UserRequestsFragment
        assertTrue(AppTestSupport.waitUntil { AppTestSupport.texts(requests.binding!!.recyclerView).contains("Der Zauberberg") })
        // The row is clicked right after the refresh starts, while the list may be reloading; the
        // book screen must still open.
        pullToRefresh(requests)
        requests.binding!!.recyclerView.getChildAt(0).performClick()
        assertTrue(AppTestSupport.waitUntil { startTop(activity) is BookDetailsFragment })
        // Two back presses leave the book details and then the enquiries list, returning to the
        // start page.
        activity.onBackPressed()
        AppTestSupport.settle()
        activity.onBackPressed()
        AppTestSupport.settle()

        sellerAnswers(server, "userPriceOffer", "{\"id\": 1, \"accepted_price\": 300.0, \"seller_user_message\": \"300 geht.\"}")
        tapInAccountMenu(activity, R.id.button_price_suggestions)
        val offers = startTop(activity)!!
        val list = offers.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        assertTrue(AppTestSupport.waitUntil { AppTestSupport.texts(list).contains(activity.getString(R.string.price_suggestion_counter_suggestion_title)) })
        // The same race on the offers list: add-to-cart pressed during a refresh must still put
        // one book in the cart.
        pullToRefresh(offers)
        list.getChildAt(0).findViewById<View>(R.id.button_add_to_cart).performClick()
        assertTrue(AppTestSupport.waitUntil { prefs.getInt("cnt_books", 0) == 1 })
    }

    @Test
    fun repliesArrivingAfterTheUserLeftAScreenDoNoHarm() {
        val server = AppTestSupport.startServer()
        val activity = launchLoggedIn(server)
        // The start page's child manager is kept so pending transactions can be forced to run at
        // once.
        val startStack = activity.supportFragmentManager.findFragmentByTag(StartFragment.tag)!!.childFragmentManager

        // a row's book arrives after the enquiries were left
        tapInAccountMenu(activity, R.id.button_messages)
        var requests = startTop(activity) as UserRequestsFragment
        assertTrue(AppTestSupport.waitUntil { AppTestSupport.texts(requests.binding!!.recyclerView).contains("Der Zauberberg") })
        val item = requests.userRequests[0]
        activity.onBackPressed()
        AppTestSupport.settle()
        // The callback is called by hand after the list was left, so its reply reaches a fragment
        // without a view and must not throw.
        UserRequestsFragment.BookDetailsCallback(Ref.ObjectRef(), item, requests, 0, false)
            .onResponse(ApiClient.service.getBook("1", 1, 1), Response.success(item.book))

        // the enquiries' list arrives after they were left
        startLayout(activity).binding!!.imageButtonAccount.performClick()
        AppTestSupport.settle()
        // With no settle, executePendingTransactions opens the list, and back closes it before its
        // network reply can arrive.
        startLayout(activity).popupWindow!!.contentView.findViewById<View>(R.id.button_messages).performClick()
        startStack.executePendingTransactions()
        requests = startTop(activity) as UserRequestsFragment
        activity.onBackPressed()
        startStack.executePendingTransactions()
        // The binding is null once the view is gone, which is the state the late reply must cope
        // with.
        assertNull(requests.binding)
        AppTestSupport.settle()
        // After the late reply is processed, nothing is stacked on the start page.
        assertNull(startTop(activity))

        // an answered offer's book (for its shipping) arrives after its status was left
        sellerAnswers(server, "userPriceOffer", "{\"id\": 1, \"accepted_price\": 300.0, \"seller_user_message\": \"300 geht.\"}")
        activity.showSearchResults(Search(author = "Grass"), 1, 0)
        // The lambdas look the fragments up again on each call, because the fragments change as
        // screens are pushed and popped.
        val results = { (activity.fragments[SearchFragment.tag] as SearchFragment).childFragmentManager.findFragmentByTag("RESULTS") as SearchResultsFragment? }
        val shown = { results()?.childFragmentManager?.findFragmentById(R.id.fragment_container) }
        // The details screen counts as ready once the answered price offer is attached to it.
        assertTrue(AppTestSupport.waitUntil { (shown() as? BookDetailsFragment)?.userPriceOffer != null })
        (shown() as BookDetailsFragment).binding!!.buttonPriceSuggestion.performClick()
        results()!!.childFragmentManager.executePendingTransactions()
        val status = shown() as PriceSuggestionStatusFragment
        activity.onBackPressed()
        results()!!.childFragmentManager.executePendingTransactions()
        // The status screen's view is already gone before the book's reply is processed.
        assertNull(status.view)
        AppTestSupport.settle()
        assertTrue(shown() is BookDetailsFragment)
        // The late reply still fills in the shipping of the offer's book, although the screen was
        // left.
        assertNotNull(status.priceOffer.book.shipping)
    }
}
