/*
 * Robolectric tests that open a seller's profile from the antiquarians tab of MainActivity, backed
 * by a StubServer. They check the profile's texts and which sections are hidden, the favourites
 * carousel, and the category list that expands and collapses. They also check the searches that
 * start from the profile, and the seller reply callbacks when they get an empty body. Each test
 * first assigns server, then activity, either through openProfile or directly; the host getter
 * reads activity, so it only works after that. Results opened from a category land in the search
 * tab, while "all books" and the profile's own form put them over the profile in the antiquarians
 * tab.
 */
package app.ui

import android.text.Spanned
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import de.lordenor.buchfreund.AntiquariansListFragment
import de.lordenor.buchfreund.AppTestSupport
import de.lordenor.buchfreund.AppTestSupport.settle
import de.lordenor.buchfreund.AppTestSupport.waitUntil
import de.lordenor.buchfreund.BookDetailsFragment
import de.lordenor.buchfreund.MainActivity
import de.lordenor.buchfreund.R
import de.lordenor.buchfreund.model.Seller
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.Call
import retrofit2.Response
import stubserver.StubServer

/** A seller's profile, opened from the antiquarians tab: its texts, favourites, categories and the searches in its stock. */
@RunWith(RobolectricTestRunner::class)
class SellerProfileTest {

    /**
     * Each test assigns this lateinit field before use. Reading it earlier throws.
     */
    private lateinit var server: StubServer
    private lateinit var activity: MainActivity

    /**
     * The getter looks up the fragment again on every call, so it always reflects the current
     * activity and its fragment manager.
     */
    private val host get() = activity.supportFragmentManager.findFragmentByTag(AntiquariansHostFragment.tag) as AntiquariansHostFragment

    /** Opens the antiquarians tab and taps the seller in row [row]; returns its profile. */
    private fun openProfile(row: Int): SellerFragment {
        activity = AppTestSupport.launch().get()
        activity.binding.bottomNavigation.selectedItemId = R.id.action_antiquarians
        settle()
        val list = host.childFragmentManager.findFragmentById(R.id.antiquarians) as AntiquariansListFragment
        // The stub serves four sellers. The extra settle lets the recycler lay out its rows, so
        // the view holder for row is not null.
        assertTrue(waitUntil { list.antiquarians.size == 4 })
        settle(200)
        list.binding!!.recyclerView.findViewHolderForAdapterPosition(row)!!.itemView.performClick()
        assertTrue(waitUntil { host.childFragmentManager.findFragmentById(R.id.frame_antiquarians) is SellerFragment })
        val profile = host.childFragmentManager.findFragmentById(R.id.frame_antiquarians) as SellerFragment
        // A non-null catalogs is taken as the sign that the profile has loaded. Texts and
        // categories are read only after it.
        assertTrue(waitUntil { profile.catalogs != null })
        settle()
        return profile
    }

    /**
     * Each category occupies one line of the text view, so splitting on newlines gives one entry
     * per category.
     */
    private fun categoryLines(profile: SellerFragment) = profile.binding!!.textViewCategories.text.toString().split("\n")

    /**
     * The span is chosen by exact match on the text it covers. "Literatur" matches even though its
     * line reads "Literatur (2)", because the span covers only the name. first() throws if no span
     * matches.
     */
    private fun tapCategory(profile: SellerFragment, name: String) {
        val view = profile.binding!!.textViewCategories
        val text = view.text as Spanned
        text.getSpans(0, text.length, SellerCategorySpan::class.java)
            .first { text.subSequence(text.getSpanStart(it), text.getSpanEnd(it)).toString() == name }
            .onClick(view)
    }

    /** The titles of the search tab's results, once [count] have arrived. */
    private fun searchResults(count: Int): List<String> {
        // A category tap is expected to switch to the search tab, and the assertion on the
        // selected item checks that.
        settle()
        val search = activity.supportFragmentManager.findFragmentByTag(SearchFragment.tag) as SearchFragment
        assertEquals(R.id.action_search, activity.binding.bottomNavigation.selectedItemId)
        assertTrue(waitUntil { (search.childFragmentManager.findFragmentByTag("RESULTS") as? SearchResultsFragment)?.books?.size == count })
        val results = search.childFragmentManager.findFragmentByTag("RESULTS") as SearchResultsFragment
        // Null titles become empty strings, and sorting makes the comparison independent of result
        // order.
        return results.books.map { it.title ?: "" }.sorted()
    }

    @Test
    fun profileShowsTheSellersDataAndItsFavouriteOpensTheBook() {
        server = AppTestSupport.startServer()
        val profile = openProfile(0)
        val b = profile.binding!!
        assertEquals("Antiquariat Lindenblatt", b.textViewName1.text.toString())
        assertEquals("Inh. Margarete Linde", b.textViewName2.text.toString())
        assertEquals("Hauptstraße 112\n69117 Heidelberg\n\uD83C\uDDE9\uD83C\uDDEA Deutschland", b.textViewAddress.text.toString())
        assertEquals("DE123456789", b.textViewTaxId.text.toString())
        assertEquals("Antiquarische Bücher zu Literatur und Geschichte seit 1978.", b.textViewAboutUs.text.toString())
        assertEquals("E-Mail: post@lindenblatt.example\nTelefon: 06221 123456", b.textViewContact.text.toString())
        assertEquals(listOf("2-3 Werktage", "5-8 Werktage", "7-14 Werktage"),
            listOf(b.textViewShippingTime, b.textViewShippingTarget, b.textViewShippingConditions).map { it.text.toString() })
        assertEquals("• Rechnung\n• Vorkasse\n• PayPal", b.textViewOfferedPaymentMethods.text.toString())
        assertEquals(View.VISIBLE, b.imageViewPaypal.visibility)
        assertEquals(View.GONE, b.imageViewOrderControl.visibility)
        assertTrue(b.textViewOrderProblem.text.contains("post@lindenblatt.example"))
        assertEquals("Es gelten unsere Allgemeinen Geschäftsbedingungen.", b.textViewTermsAndConditions.text.toString())
        assertEquals("Widerrufsrecht: 14 Tage.", b.textViewWithdrawal.text.toString())
        assertEquals("Wir speichern nur, was für die Bestellung nötig ist.", b.textViewPrivacyPolicy.text.toString())
        // Only two categories exist here, so the show-more toggle stays hidden.
        assertEquals(listOf("Literatur (2)", "Geschichte (1)"), categoryLines(profile))
        assertEquals(View.GONE, b.buttonToggleCategories.visibility)

        // The favourites carousel; a tap opens that book's details over the profile.
        assertEquals(View.VISIBLE, b.recyclerView.visibility)
        assertEquals(View.VISIBLE, b.titleView.visibility)
        val carousel: RecyclerView = b.recyclerView
        assertEquals(2, carousel.adapter!!.itemCount)
        // Only texts starting with "D" are kept, which picks out the two book titles from the
        // other texts in the rows.
        assertEquals(listOf("Der Zauberberg", "Die Blechtrommel"), AppTestSupport.texts(carousel).filter { it.startsWith("D") })
        // Tapping the second favourite opens a results fragment over the profile in
        // frame_antiquarians, which then shows that book's details.
        carousel.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        settle()
        val results = host.childFragmentManager.findFragmentById(R.id.frame_antiquarians) as SearchResultsFragment
        assertTrue(waitUntil {
            (results.childFragmentManager.findFragmentById(R.id.fragment_container) as? BookDetailsFragment)?.book?.title == "Die Blechtrommel"
        })
        assertTrue(activity.supportActionBar!!.displayOptions and androidx.appcompat.app.ActionBar.DISPLAY_HOME_AS_UP != 0)
    }

    @Test
    fun missingTextsAndFavouritesStayHidden() {
        server = AppTestSupport.startServer()
        // The seller in row 1 has no withdrawal or privacy text, no PayPal and no favourites, so
        // all of those views are GONE.
        val b = openProfile(1).binding!!
        assertEquals("Bücherstube am Dom", b.textViewName1.text.toString())
        assertEquals(View.GONE, b.textViewWithdrawalTitle.visibility)
        assertEquals(View.GONE, b.textViewWithdrawal.visibility)
        assertEquals(View.GONE, b.textViewPrivacyPolicyTitle.visibility)
        assertEquals(View.GONE, b.imageViewPaypal.visibility)
        assertEquals(View.GONE, b.recyclerView.visibility)
        assertEquals(View.GONE, b.titleView.visibility)
        assertEquals("E-Mail: info@buecherstube.example", b.textViewContact.text.toString())
    }

    @Test
    fun categoriesShowMoreAndLessAndOneStartsASearchInTheSellersStock() {
        server = AppTestSupport.startServer()
        // Nine books at seller 101 each bring a category of their own. Together with the two
        // existing ones that makes 11 lines. Collapsed, the profile shows 8 lines and the toggle
        // is visible.
        for (i in 1..9) server.addBook(JsonObject().apply {
            addProperty("id", 900 + i); addProperty("data_source", 1); addProperty("seller_id", 101)
            addProperty("category_id", 900 + i); addProperty("category", "Sammelgebiet $i")
            addProperty("order_number", "LB-9$i"); addProperty("title", "Sammlerstück $i"); addProperty("price", 10.0 + i)
        })
        val profile = openProfile(0)
        val b = profile.binding!!
        assertEquals(8, categoryLines(profile).size)
        assertEquals(View.VISIBLE, b.buttonToggleCategories.visibility)
        b.buttonToggleCategories.performClick()
        assertEquals(11, categoryLines(profile).size)
        assertEquals("Sammelgebiet 9 (1)", categoryLines(profile).last())
        assertEquals(activity.getString(R.string.seller_profile_show_less), b.buttonToggleCategories.text.toString())
        b.buttonToggleCategories.performClick()
        assertEquals(8, categoryLines(profile).size)
        assertEquals(activity.getString(R.string.seller_profile_show_more), b.buttonToggleCategories.text.toString())

        // A category tap searches this seller's stock in that category. Of its three books, two
        // are in Literatur.
        tapCategory(profile, "Literatur")
        assertEquals(listOf("Der Zauberberg", "Die Blechtrommel"), searchResults(2))
    }

    /** The titles of the results opened over the profile in the antiquarians tab, once [count] have arrived. */
    private fun resultsOverProfile(count: Int): List<String> {
        settle()
        assertEquals(R.id.action_antiquarians, activity.binding.bottomNavigation.selectedItemId)
        // Unlike searchResults, this waits for results placed over the profile, and it requires
        // the antiquarians tab to stay selected.
        assertTrue(waitUntil { (host.childFragmentManager.findFragmentById(R.id.frame_antiquarians) as? SearchResultsFragment)?.books?.size == count })
        val results = host.childFragmentManager.findFragmentById(R.id.frame_antiquarians) as SearchResultsFragment
        return results.books.map { it.title ?: "" }.sorted()
    }

    @Test
    fun allBooksOpensTheSellersWholeStockOverTheProfile() {
        server = AppTestSupport.startServer()
        openProfile(0).binding!!.buttonAllBooks.performClick()
        assertEquals(listOf("Der Zauberberg", "Die Blechtrommel", "Geschichte des Dreißigjährigen Krieges"), resultsOverProfile(3))
        settle()
        // The title shows the count of three results, and going back restores the profile with the
        // seller's name as title.
        assertEquals(activity.getString(R.string.results, 3), activity.supportActionBar!!.title)
        activity.onBackPressed()
        settle()
        assertTrue(host.childFragmentManager.findFragmentById(R.id.frame_antiquarians) is SellerFragment)
        assertEquals("Antiquariat Lindenblatt", activity.supportActionBar!!.title)
    }

    @Test
    fun searchFormSearchesTheSellersStockOnlyWithAFilledField() {
        server = AppTestSupport.startServer()
        val profile = openProfile(0)
        val b = profile.binding!!
        // With every field empty, no search starts and the very same profile instance stays shown.
        b.buttonSearch.performClick()
        settle()
        assertTrue(host.childFragmentManager.findFragmentById(R.id.frame_antiquarians) === profile)
        // Thomas Mann has books at two sellers; only this seller's one is found.
        b.editTextAuthor.setText("Mann")
        b.buttonSearch.performClick()
        assertEquals(listOf("Der Zauberberg"), resultsOverProfile(1))
    }

    /** A seller reply that succeeds with an empty body closes the progress dialog, from the list, the start page and a book's details. */
    @Test
    fun anEmptySellerReplyClosesTheProgressDialog() {
        server = AppTestSupport.startServer()
        activity = AppTestSupport.launch().get()
        activity.binding.bottomNavigation.selectedItemId = R.id.action_antiquarians
        settle()
        val list = host.childFragmentManager.findFragmentById(R.id.antiquarians) as AntiquariansListFragment
        assertTrue(waitUntil { list.antiquarians.size == 4 })
        // The call is only passed to the callbacks as their call argument.
        val call = ApiClient.service.getSeller(101)
        // This builds a non-cancelable progress dialog of the same kind the callbacks are expected
        // to dismiss.
        fun progress() = android.app.AlertDialog.Builder(activity).setView(R.layout.dialog_progress).setCancelable(false).show()

        val fromList = progress()
        // Response.success(null) is a successful reply with no body. The list callback must close
        // its dialog and open no profile in frame_antiquarians.
        SellerCallback(list.antiquarians[0], list, fromList).onResponse(call, Response.success<Seller>(null))
        assertFalse(fromList.isShowing)
        assertNull(host.childFragmentManager.findFragmentById(R.id.frame_antiquarians))
        val fromStart = progress()
        // The cast is unchecked because StartSellerCallback takes a Call of nullable Seller.
        @Suppress("UNCHECKED_CAST")
        StartSellerCallback(AccountScreens.startLayout(activity), fromStart).onResponse(call as Call<Seller?>, Response.success<Seller?>(null))
        assertFalse(fromStart.isShowing)
        // The details callback is given an appcompat dialog, while the other two get a platform
        // dialog.
        val fromDetails = androidx.appcompat.app.AlertDialog.Builder(activity).setView(R.layout.dialog_progress).setCancelable(false).show()
        BookDetailsSellerCallback(BookDetailsFragment(), fromDetails).onResponse(call, Response.success<Seller>(null))
        assertFalse(fromDetails.isShowing)
    }
}
