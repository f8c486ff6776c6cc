/*
 * Robolectric tests drive the seller menu's price offers tab against a stub server and check both
 * the screen and the offer records the server keeps. A test starts the server before calling
 * openOffers, because openOffers sets the menu and list fields that row, open and awaitRow read
 * afterwards. Each action clicks a row to swap the list for a details fragment in the same
 * container, fills or presses its controls, and waits for the list to come back. An answer reloads
 * the list in the background, so checks poll with AppTestSupport.waitUntil instead of reading at
 * once.
 */
package de.lordenor.buchfreund.sellermenu

import android.app.AlertDialog
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.ApiClient
import app.upload.PriceOfferDetailsFragment
import app.upload.SellerApiClient
import de.lordenor.buchfreund.AppTestSupport
import de.lordenor.buchfreund.BookDetailsFragment
import de.lordenor.buchfreund.R
import de.lordenor.buchfreund.model.seller.UserPriceOfferRequest
import de.lordenor.buchfreund.model.seller.UserPriceOfferResponse
import okhttp3.ResponseBody
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import retrofit2.Call
import retrofit2.Response
import stubserver.StubServer
import java.util.Locale

/** The price offers tab: the list, accepting at a price or rejecting, and what reaches the server. */
@RunWith(RobolectricTestRunner::class)
class SellerPriceOffersTest {

    /**
     * A getter, so each use asks Robolectric for the application of the test that is running.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * JUnit builds a new instance for every test, so this captures the default locale before the
     * test body can change it.
     */
    private val locale = Locale.getDefault()

    /**
     * Runs after every test, even a failing one, so the German locale set by the second test
     * cannot change number formats in later tests.
     */
    @After
    fun restoreLocale() = Locale.setDefault(locale)

    private lateinit var server: StubServer
    private lateinit var menu: SellerMenuActivity
    private lateinit var list: PriceSuggestionsFragment

    /**
     * commit writes synchronously, so the key and seller id are stored before the activity below
     * is built. Selecting the nav item switches tabs, and settle lets the pending fragment
     * transactions run before the list is looked up in the child container.
     */
    private fun openOffers() {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putString("sellerAPIKey", StubServer.SELLER_KEY).putString("sellerId", "101").commit()
        menu = Robolectric.buildActivity(SellerMenuActivity::class.java).setup().get()
        menu.binding.navView.selectedItemId = R.id.navigation_price_suggestions
        AppTestSupport.settle()
        list = menu.priceSuggestionsFragment.childFragmentManager.findFragmentById(R.id.frame_price_suggestions) as PriceSuggestionsFragment
    }

    /**
     * Measuring and laying out at exactly 1000 by 8000 pixels gives every row room to be bound; a
     * row without a bound view holder would make findViewHolderForAdapterPosition return null.
     */
    private fun rows() = list.requireView().findViewById<RecyclerView>(R.id.recyclerView).apply {
        measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1000, 8000)
    }

    private fun row(title: String): View {
        // The position comes from the fragment's data list. A title that is not there gives -1,
        // and the !! below then fails the test.
        val position = list.priceOffers.indexOfFirst { it.book.title == title }
        return rows().findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun rowText(title: String, id: Int) = row(title).findViewById<TextView>(id).text.toString()

    /**
     * The click replaces the list in the same frame, so the same lookup now finds the details
     * fragment; the cast fails if the click opened nothing.
     */
    private fun open(title: String): PriceOfferDetailsFragment {
        row(title).performClick()
        AppTestSupport.settle()
        return menu.priceSuggestionsFragment.childFragmentManager.findFragmentById(R.id.frame_price_suggestions) as PriceOfferDetailsFragment
    }

    /**
     * single throws unless exactly one offer on the server has this book_id, so a duplicate offer
     * also fails the test.
     */
    private fun offer(bookId: Int) = server.priceOffers().single { it.get("book_id").asInt == bookId }

    /** The server's list is reloaded after an answer; waits for [title]'s row to show [state]. */
    private fun awaitRow(title: String, state: String) =
        assertTrue(AppTestSupport.waitUntil { list.isVisible && list.priceOffers.size == 2 && rowText(title, R.id.textView_answer) == state })

    @Test
    fun offersAreAcceptedAtAPriceOrRejectedAndTheListFollows() {
        // The second offer is made through the user API with the seed token, and the token is
        // cleared again, so the seller screen starts without user auth. The stub server already
        // holds one offer, for book 3.
        server = AppTestSupport.startServer()
        // a second customer offer, for another book of the seller
        ApiClient.userAuth = StubServer.SEED_TOKEN
        assertTrue(ApiClient.service.createPriceOffer(UserPriceOfferRequest("5", 1, 8.0, 24, null)).execute().isSuccessful)
        ApiClient.userAuth = null
        openOffers()
        assertTrue(AppTestSupport.waitUntil { list.priceOffers.size == 2 })
        // The badge counts the unanswered offers: 2 here, 1 after the accept, and removed entirely
        // after the reject.
        assertEquals(2, menu.binding.navView.getBadge(R.id.navigation_price_suggestions)!!.number)
        assertEquals("Vorschlag: €280.00 (Preis €320.00)\nWäre das ein fairer Preis?", rowText("Die Blechtrommel", R.id.textView_question))
        assertEquals(menu.getString(R.string.price_offer_open), rowText("Die Blechtrommel", R.id.textView_answer))

        // accept at another price, with a message
        var details = open("Die Blechtrommel")
        // The toolbar belongs to the tab's outer fragment, so it is looked up there and not in the
        // details fragment.
        val bar = menu.priceSuggestionsFragment.requireView().findViewById<Toolbar>(R.id.toolbar_main)
        assertEquals(menu.getString(R.string.price_suggestion), bar.title)
        assertEquals(View.VISIBLE, bar.visibility)
        val shown = AppTestSupport.texts(details.requireView())
        assertTrue(shown.toString(), shown.containsAll(listOf("Die Blechtrommel", "€320.00", "€280.00", "Wäre das ein fairer Preis?")))
        // "show article" opens the book over the offer
        details.binding.buttonShowArticle.performClick()
        assertTrue(AppTestSupport.waitUntil {
            menu.priceSuggestionsFragment.childFragmentManager.findFragmentById(R.id.frame_price_suggestions) is BookDetailsFragment
        })
        // Back pops the book details, so the offer details, still held in details, are on screen
        // again before their fields are filled.
        menu.onBackPressed()
        AppTestSupport.settle()
        details.binding.editTextAcceptedPrice.setText("300")
        details.binding.editTextSellerMessage.setText("Für 300 € gern.")
        details.binding.buttonAccept.performClick()
        // Waiting on the row also proves that the list came back in place of the details fragment.
        awaitRow("Die Blechtrommel", "Angenommen zu €300.00")
        assertEquals(300.0, offer(3).get("accepted_price").asDouble, 0.0)
        assertEquals("Für 300 € gern.", offer(3).get("seller_user_message").asString)
        assertFalse(menu.priceSuggestionsFragment.childFragmentManager.fragments.any { it is PriceOfferDetailsFragment })
        // The indicator marks an offer that has been answered.
        assertEquals("✓", rowText("Die Blechtrommel", R.id.textView_indicator))
        assertEquals(1, menu.binding.navView.getBadge(R.id.navigation_price_suggestions)!!.number)

        // reject the other one
        details = open("Geschichte des Dreißigjährigen Krieges")
        // A reject sends no price. The server record keeps accepted_price null but gets a
        // seller_response_at stamp.
        details.binding.buttonReject.performClick()
        awaitRow("Geschichte des Dreißigjährigen Krieges", menu.getString(R.string.price_offer_rejected))
        assertTrue(offer(5).get("accepted_price").isJsonNull)
        assertFalse(offer(5).get("seller_response_at").isJsonNull)
        assertNull(menu.binding.navView.getBadge(R.id.navigation_price_suggestions))

        // an answered offer opens read-only
        details = open("Die Blechtrommel")
        assertFalse(details.binding.buttonAccept.isEnabled)
        assertFalse(details.binding.buttonReject.isEnabled)
        assertFalse(details.binding.editTextAcceptedPrice.isEnabled)
        assertEquals("Für 300 € gern.", details.binding.editTextSellerMessage.text.toString())
    }

    @Test
    fun acceptTakesTheFieldsPriceInTheDevicesNumberFormatAndRejectsNothingElse() {
        // The German locale makes the comma the decimal sign, both for the prefilled price and for
        // parsing what is typed.
        Locale.setDefault(Locale.GERMANY)
        server = AppTestSupport.startServer()
        openOffers()
        assertTrue(AppTestSupport.waitUntil { list.priceOffers.size == 1 })
        val details = open("Die Blechtrommel")
        // prefilled with the customer's price in the device's format
        assertEquals("280,00", details.binding.editTextAcceptedPrice.text.toString())
        // no number: an error, nothing sent (and no rejection either)
        for (text in listOf("", "abc")) {
            details.binding.editTextAcceptedPrice.setText(text)
            details.binding.buttonAccept.performClick()
            AppTestSupport.settle()
            assertEquals(menu.getString(R.string.error), details.binding.editTextAcceptedPrice.error)
            assertTrue(offer(3).get("seller_response_at").isJsonNull)
        }
        // opened again, the prefilled price as it stands accepts the customer's offer, even when
        // the seller leaves the offer before the reply comes
        menu.onBackPressed()
        AppTestSupport.settle()
        // Back is pressed right after the click, before the reply arrives, so the wait below is on
        // the server's record and not on the screen.
        open("Die Blechtrommel").binding.buttonAccept.performClick()
        menu.onBackPressed()
        assertTrue(AppTestSupport.waitUntil { !offer(3).get("seller_response_at").isJsonNull })
        AppTestSupport.settle()
        // The prefilled "280,00", parsed in the German format, is sent as 280.0.
        assertEquals(280.0, offer(3).get("accepted_price").asDouble, 0.0)

        // an error page that is no JSON (from a gateway): the error dialog all the same
        val again = open("Die Blechtrommel")
        // A hand-built callback is given a fresh dialog and a 502 whose body is HTML. It must
        // close that dialog and show the error dialog even though the body cannot be read as JSON.
        val waiting = AlertDialog.Builder(menu).show()
        // The cast only fits the call's type to the callback's parameter. The test passes the call
        // along and does not execute it.
        @Suppress("UNCHECKED_CAST")
        PriceOfferDetailsFragment.PriceOfferCallback(waiting, again).onResponse(
            SellerApiClient.sellerApi.respondToUserPriceOffer(StubServer.SELLER_KEY, UserPriceOfferResponse(again.priceOffer.id, "", null)) as Call<ResponseBody?>,
            Response.error(502, "<html>Bad Gateway</html>".toResponseBody()))
        assertFalse(waiting.isShowing)
        assertEquals(menu.getString(R.string.error), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title.toString())
    }
}
