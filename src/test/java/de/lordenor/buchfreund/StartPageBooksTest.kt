/*
 * Checks the start page's recently-seen list and favourite-seller sections on a freshly launched
 * MainActivity against a local test server. The helpers walk MainActivity's fragment map: the
 * start tab's child manager holds the StartLayoutFragment in R.id.start and pushes other screens
 * into R.id.frame_start, which top() reads. Recently seen books are written to the private file
 * "lastSeen" before launch, so the page finds them when it starts. The server must be running
 * before lastSeen() is called, because that function fetches the books through ApiClient.
 */
package de.lordenor.buchfreund

import android.content.Context
import android.view.View
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.ApiClient
import app.ui.SearchResultsFragment
import app.ui.SellerFragment
import app.ui.StartFragment
import com.google.gson.Gson
import de.lordenor.buchfreund.model.Search
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The home tab's book lists: recently seen books and the favourite-seller sections. */
@RunWith(RobolectricTestRunner::class)
class StartPageBooksTest {

    /**
     * The `!!` fails if the start tab's fragment was not created.
     */
    private fun start(activity: MainActivity) = activity.fragments[StartFragment.tag]!!

    private fun startPage(activity: MainActivity) =
        start(activity).childFragmentManager.findFragmentById(R.id.start) as StartLayoutFragment

    /** The screen pushed over the start page. */
    private fun top(activity: MainActivity) = start(activity).childFragmentManager.findFragmentById(R.id.frame_start)

    /**
     * Only children currently laid out are read, so a list must be tall enough to show all its
     * items for the comparison to hold.
     */
    private fun titles(list: RecyclerView) =
        (0 until list.childCount).map { list.getChildAt(it).findViewById<android.widget.TextView>(R.id.textView_title).text.toString() }

    /** The details of the book the results screen shows, once loaded. */
    private fun detailsShown(results: SearchResultsFragment, title: String) = AppTestSupport.waitUntil {
        // This is true only once the details fragment fills the results container and its view
        // shows the title. The view may still be null while loading.
        results.childFragmentManager.findFragmentById(R.id.fragment_container) is BookDetailsFragment &&
            results.view?.let { AppTestSupport.texts(it).contains(title) } == true
    }

    /** Writes the recently seen books as the app keeps them (a device that has run the app before). */
    private fun lastSeen(context: Context) {
        // The preference is committed synchronously so that the activity launched next reads it.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("relaunch_migration", true).commit()
        // The results of an author search and a new-books ISBN search are fetched synchronously
        // and stored as one Gson JSON array in that order. The tests expect three titles from it.
        val books = ApiClient.service.searchBooks(Search(author = "Thomas Mann")).execute().body()!!.arrBook +
            ApiClient.service.searchBooksNew(Search(isbn = "9783499256356")).execute().body()!!.arrBook
        context.openFileOutput("lastSeen", Context.MODE_PRIVATE).use { it.write(Gson().toJson(books).toByteArray()) }
    }

    @Test
    fun recentlySeenBookOpensOverTheStartPage() {
        AppTestSupport.startServer()
        val context = RuntimeEnvironment.getApplication()
        lastSeen(context)
        val activity = AppTestSupport.launch().get()
        val b = startPage(activity).binding!!
        assertEquals(View.VISIBLE, b.layoutLastSeen.visibility)
        assertEquals(listOf("Der Zauberberg", "Buddenbrooks. Verfall einer Familie", "Tschick"), titles(b.recyclerviewLastSeen))

        // Tapping the second item sets the "last seen" title at once. settle() then runs the
        // transaction that pushes the results screen.
        b.recyclerviewLastSeen.getChildAt(1).performClick()
        val lastSeenTitle = activity.getString(R.string.last_seen)
        assertEquals(lastSeenTitle, activity.supportActionBar!!.title)
        AppTestSupport.settle()
        val results = top(activity) as SearchResultsFragment
        assertTrue(activity.supportActionBar!!.isShowing)
        // the tapped book's details, titled with the book; back shows the list titled "last seen"
        assertTrue(detailsShown(results, "Buddenbrooks. Verfall einer Familie"))
        assertEquals("Buddenbrooks. Verfall einer Familie", activity.supportActionBar!!.title)
        activity.onBackPressed()
        AppTestSupport.settle()
        assertTrue(results.childFragmentManager.findFragmentById(R.id.fragment_container) is BooksFragment)
        assertEquals(lastSeenTitle, activity.supportActionBar!!.title)

        // back to the start page
        activity.onBackPressed()
        AppTestSupport.settle()
        assertEquals(null, top(activity))
        assertFalse(activity.supportActionBar!!.isShowing)
    }

    @Test
    fun recentlySeenClearArmsOnTheFirstTapAndDisarmsAfterThreeSeconds() {
        AppTestSupport.startServer()
        val context = RuntimeEnvironment.getApplication()
        lastSeen(context)
        val activity = AppTestSupport.launch().get()
        val b = startPage(activity).binding!!
        val idle = activity.getString(R.string.clear_indicator)
        val armed = activity.getString(R.string.clear)

        // The first tap only arms the button, which changes its text. Idling four seconds passes
        // the three-second disarm, so the next tap arms again instead of deleting.
        b.buttonClearLastSeen.performClick()
        assertEquals(armed, b.buttonClearLastSeen.text.toString())
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        assertEquals(idle, b.buttonClearLastSeen.text.toString())
        b.buttonClearLastSeen.performClick()
        assertTrue(context.getFileStreamPath("lastSeen").exists())

        // This tap comes while the button is armed, so it deletes the file, hides the section and
        // resets the text.
        b.buttonClearLastSeen.performClick()
        assertFalse(context.getFileStreamPath("lastSeen").exists())
        assertEquals(View.GONE, b.layoutLastSeen.visibility)
        assertEquals(idle, b.buttonClearLastSeen.text.toString())

        // after a clear the next tap only arms again
        lastSeen(context)
        (b.recyclerviewLastSeen.adapter as StartLayoutFragment.LastSeenAdapter).reloadFromDisk()
        b.buttonClearLastSeen.performClick()
        assertEquals(armed, b.buttonClearLastSeen.text.toString())
        assertTrue(context.getFileStreamPath("lastSeen").exists())
    }

    @Test
    fun favouriteSellerSectionsOpenTheSellerAndTheBooks() {
        val server = AppTestSupport.startServer()
        // four sellers with favourites: the page shows the first three
        server.addSeller(103, "Antiquariat Nord", "Kiel")
        server.addSeller(103, "Antiquariat Süd", "Passau")
        val activity = AppTestSupport.launch().get()
        val b = startPage(activity).binding!!
        // The request log shows that the sections came from the sellerFavorites endpoint.
        assertTrue(server.requestLog().contains("GET /api/productDisplay/sellerFavorites"))
        assertEquals("Antiquariat Lindenblatt", b.sellerTitle1.text.toString())
        assertEquals(listOf("Der Zauberberg", "Die Blechtrommel"), titles(b.sellerList1))
        assertEquals("Buchhandlung Alpenblick", b.sellerTitle2.text.toString())
        assertEquals(listOf("Emil und die Detektive"), titles(b.sellerList2))
        assertEquals("Antiquariat Nord", b.sellerTitle3.text.toString())
        assertFalse(AppTestSupport.texts(b.root).contains("Antiquariat Süd"))

        // each header opens the seller's profile over the start page
        val headers = mapOf(b.sellerHeader1 to "Antiquariat Lindenblatt", b.sellerHeader2 to "Buchhandlung Alpenblick",
            b.sellerHeader3 to "Antiquariat Nord")
        // Each header pushes a SellerFragment titled with the seller. Back must empty the start
        // frame before the next header is tried.
        for ((header, name) in headers) {
            header.performClick()
            assertTrue(AppTestSupport.waitUntil { top(activity) is SellerFragment })
            assertEquals(name, activity.supportActionBar!!.title)
            assertTrue(AppTestSupport.texts(top(activity)!!.requireView()).contains(name))
            activity.onBackPressed()
            AppTestSupport.settle()
            assertEquals(null, top(activity))
        }

        // a book opens in the results/details screen titled with the section
        b.sellerList2.getChildAt(0).performClick()
        assertEquals("Buchhandlung Alpenblick", activity.supportActionBar!!.title)
        AppTestSupport.settle()
        val results = top(activity) as SearchResultsFragment
        assertTrue(detailsShown(results, "Emil und die Detektive"))
        activity.onBackPressed()
        AppTestSupport.settle()
        assertEquals("Buchhandlung Alpenblick", activity.supportActionBar!!.title)
    }
}
