/*
 * Drives the start page's quick-search form and its search-history chips under Robolectric against
 * a local stub server. Each test seeds the history before launching the activity through
 * history(), which marks the one-time migration as done and writes entries through the search
 * tab's own history store. The tests then reach into the start page's binding through startPage()
 * and check the search tab's results child through results(). Searches run off the main thread, so
 * checks on results poll with waitUntil, while pure UI steps only settle the main looper.
 */
package de.lordenor.buchfreund

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceManager
import app.ui.SearchResultsFragment
import app.ui.SearchFragment
import com.google.gson.Gson
import de.lordenor.buchfreund.model.Search
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The home tab's quick search and its search-history chips. */
@RunWith(RobolectricTestRunner::class)
class StartPageSearchTest {

    /**
     * Finds the start layout as a child of the start tab's fragment; the !! fails the test at once
     * if that tab's fragment does not exist yet.
     */
    private fun startPage(activity: MainActivity) =
        activity.fragments[app.ui.StartFragment.tag]!!.childFragmentManager.findFragmentById(R.id.start) as StartLayoutFragment

    /**
     * Nullable cast, because there is no RESULTS child until the first search has run; callers
     * poll until it appears.
     */
    private fun results(activity: MainActivity) =
        activity.fragments[SearchFragment.tag]!!.childFragmentManager.findFragmentByTag("RESULTS") as SearchResultsFragment?

    /** Writes the search history as the search tab stores it. */
    private fun history(context: Context, vararg searches: Pair<Search, Int>) {
        // a device that has run the app before: its one-time clean-up of old files is done
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("relaunch_migration", true).commit()
        // Saved in reverse so the first pair given ends up first in the stored history; the chip
        // test below relies on this when it treats stored[0] and chips[0] as the first search
        // passed in.
        searches.reversed().forEach { (search, source) -> SearchFragment.historyStore.saveSearchHistory(context, search, source) }
    }

    /**
     * Reads every entry the field's autocomplete adapter offers as a string, so it can be compared
     * with a plain list.
     */
    private fun suggestions(view: android.widget.AutoCompleteTextView) =
        (0 until view.adapter.count).map { view.adapter.getItem(it).toString() }

    @Test
    fun quickSearchOpensTheResultsOnTheSearchTab() {
        val server = AppTestSupport.startServer()
        val context = org.robolectric.RuntimeEnvironment.getApplication()
        // Two searches share the same author, so the author field must still offer that name only
        // once; the second value of each pair is handed to the history store as the search's data
        // source.
        history(context, Search(author = "Thomas Mann") to 1, Search(author = "Thomas Mann", title = "Buddenbrooks") to 1,
            Search(isbn = "978-3-499-25635-6") to 2, Search(search_term = "Davos") to 1)
        val activity = AppTestSupport.launch().get()
        // Every field, button and chip check below goes through this binding of the start layout.
        val b = startPage(activity).binding!!

        // suggestions from the history, each once
        assertEquals(listOf("Thomas Mann"), suggestions(b.textViewAuthor))
        assertEquals(listOf("Buddenbrooks"), suggestions(b.textViewTitle))
        assertEquals(listOf("978-3-499-25635-6"), suggestions(b.textViewIsbn))
        assertEquals(listOf("Davos"), suggestions(b.textViewFulltext))

        // each clear button shows with text and clears its own field
        val fields = listOf(b.textViewAuthor, b.textViewTitle, b.textViewIsbn, b.textViewFulltext)
        val clears = listOf(b.buttonClearAuthor, b.buttonClearTitle, b.buttonClearIsbn, b.buttonClearFulltext)
        // For each field in turn all four are emptied and then filled, which shows that a clear
        // button follows its own field only and that its click leaves the other three untouched.
        for (i in fields.indices) {
            fields.forEach { it.setText("") }
            assertEquals(View.GONE, clears[i].visibility)
            fields.forEach { it.setText("x") }
            assertEquals(View.VISIBLE, clears[i].visibility)
            clears[i].performClick()
            // For i = 1 the expected texts are "x", "", "x", "x": only the cleared field is empty.
            assertEquals(fields.indices.map { if (it == i) "" else "x" }, fields.map { it.text.toString() })
            assertEquals(View.GONE, clears[i].visibility)
        }
        // Leaves every field empty so the next click presses search with nothing entered.
        fields.forEach { it.setText("") }

        // blank fields start nothing
        b.buttonSearch.performClick()
        // After settling the home tab must still be selected: a blank form does not switch to the
        // search tab.
        AppTestSupport.settle()
        assertEquals(R.id.action_home, activity.binding.bottomNavigation.selectedItemId)

        // used books by author and title: the search button
        b.textViewAuthor.setText("Thomas Mann")
        // Author plus full text with the default radio button: one search for used books.
        b.textViewFulltext.setText("Lübeck")
        b.buttonSearch.performClick()
        // Polls because the request goes to the stub server asynchronously; a non-null resultCount
        // marks the reply as handled.
        assertTrue(AppTestSupport.waitUntil { results(activity)?.resultCount != null })
        assertEquals(R.id.action_search, activity.binding.bottomNavigation.selectedItemId)
        // Data source 1 comes from the default radio button and leads to the used-books endpoint.
        assertEquals(1, results(activity)!!.dataSource)
        assertEquals(1, results(activity)!!.resultCount)
        assertTrue(server.requestLog().contains("POST /api/search/book"))
        // The search is added to the history as one entry that holds both filled fields.
        assertTrue(StartLayoutFragment.historyStore.loadLastSearched(context).any { it.author == "Thomas Mann" && it.search_term == "Lübeck" })

        // new books by ISBN: the keyboard's action on the ISBN field
        activity.binding.bottomNavigation.selectedItemId = R.id.action_home
        // Back on the home tab the start page's fields are shown again for the second search.
        AppTestSupport.settle()
        fields.forEach { it.setText("") }
        // The new-books radio button switches the data source to 2 and the endpoint to book_new.
        b.radioGroup.check(R.id.radioButton_new)
        b.textViewIsbn.setText("9783499256356")
        // Fires the keyboard's search action on the ISBN field, the second way to start a search
        // besides the button.
        b.textViewIsbn.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // Waits for data source 2 specifically, because the results fragment of the first search
        // already has a count with source 1.
        assertTrue(AppTestSupport.waitUntil { results(activity)?.let { it.dataSource == 2 && it.resultCount != null } == true })
        assertEquals(R.id.action_search, activity.binding.bottomNavigation.selectedItemId)
        // single() fails unless exactly one book came back.
        assertEquals("Tschick", results(activity)!!.books.single().title)
        assertTrue(server.requestLog().contains("POST /api/search/book_new"))
    }

    @Test
    fun historyChipsShowTheSearchesAndRerunThem() {
        val server = AppTestSupport.startServer()
        val context = org.robolectric.RuntimeEnvironment.getApplication()
        // the caches the app keeps of the seller list and the search countries
        AppTestSupport.launch()
        // The chip texts below show names for seller id 101 and country 1, which these two caches
        // hold, so the test waits for both before it seeds the history.
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        assertTrue(AppTestSupport.waitUntil {
            prefs.getString("sellerListJSON", null) != null && prefs.getString("availableSearchCountriesJSON", null) != null
        })
        history(context,
            Search(title = "Zauberberg", seller_id = 101, country = 1, first_edition = true, category = 10) to 1,
            Search(publication_year_from = "1900") to 2)
        // the second search found nothing
        val stored = StartLayoutFragment.historyStore.loadLastSearched(context)
        // stored[0] is the first search passed to history(); a total of 3 against 0 decides the
        // chip fill colours checked below.
        stored[1].total = 0
        stored[0].total = 3
        // Writes the edited list back over the history file as JSON, the form it was read from, so
        // the next launch loads the totals.
        context.openFileOutput("lastSearched", Context.MODE_PRIVATE).use { it.write(Gson().toJson(stored).toByteArray()) }

        // A second launch, so the start page builds its chips from the edited file.
        val activity = AppTestSupport.launch().get()
        val b = startPage(activity).binding!!
        AppTestSupport.settle()
        // Each chip is a TextView child of the recycler; two stored searches give two children.
        val chips = (0 until b.recyclerviewLastSearched.childCount).map { b.recyclerviewLastSearched.getChildAt(it) as TextView }
        assertEquals(2, chips.size)
        // The chip's parts are joined with ", " in an order the test leaves open, hence the
        // comparison as a set.
        assertEquals(
            setOf("Titel: Zauberberg", "Antiquariat: Antiquariat Lindenblatt", "Land: Deutschland", "Erstausgabe"),
            chips[0].text.split(", ").toSet()
        )
        // A new-books search with only a start year is shown as a single phrase, without a label
        // prefix.
        assertEquals("Erschienen ab 1900", chips[1].text.toString())
        // Fill and stroke are read from the chip's GradientDrawable background; the stroke colour
        // comes from Robolectric's shadow of that drawable.
        fun fill(v: View) = (v.background as GradientDrawable).color!!.defaultColor
        fun stroke(v: View) = shadowOf(v.background as GradientDrawable).strokeColor
        // The fill tells whether the search found anything (3 against 0), the stroke tells its
        // data source: primary for used books, the new colour for new books.
        assertEquals(ContextCompat.getColor(context, R.color.colorLastSearchedResults), fill(chips[0]))
        assertEquals(ContextCompat.getColor(context, R.color.colorLastSearchedNoResults), fill(chips[1]))
        assertEquals(ContextCompat.getColor(context, R.color.colorPrimary), stroke(chips[0]))
        assertEquals(ContextCompat.getColor(context, R.color.colorNew), stroke(chips[1]))

        // a tap reruns the search with its own data source
        chips[0].performClick()
        // Tapping the used-books chip runs its search again and shows the results on the search
        // tab.
        assertTrue(AppTestSupport.waitUntil { results(activity)?.resultCount != null })
        assertEquals(1, results(activity)!!.dataSource)
        assertEquals("Der Zauberberg", results(activity)!!.books.single().title)
        // Matches the request exactly, so a book_new request cannot satisfy the check.
        assertNotNull(server.requestLog().lastOrNull { it == "POST /api/search/book" })
    }

    @Test
    fun historyClearArmsOnTheFirstTapAndDisarmsAfterThreeSeconds() {
        AppTestSupport.startServer()
        val context = org.robolectric.RuntimeEnvironment.getApplication()
        history(context, Search(author = "Thomas Mann") to 1)
        val activity = AppTestSupport.launch().get()
        val b = startPage(activity).binding!!
        // idle and armed are the button's two labels; the test reads the clear state from the text
        // alone.
        val idle = activity.getString(R.string.clear_indicator)
        val armed = activity.getString(R.string.clear)
        assertEquals(View.VISIBLE, b.layoutLastSearched.visibility)
        assertEquals(idle, b.buttonClearLastSearched.text.toString())

        // armed, then disarmed by time: nothing is cleared
        b.buttonClearLastSearched.performClick()
        // The first tap only arms the button and deletes nothing.
        assertEquals(armed, b.buttonClearLastSearched.text.toString())
        // Moves the main looper's clock on by four seconds, past the three-second window, so the
        // delayed disarm runs without the test waiting in real time.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        assertEquals(idle, b.buttonClearLastSearched.text.toString())
        b.buttonClearLastSearched.performClick()
        assertEquals(armed, b.buttonClearLastSearched.text.toString())
        assertTrue(context.getFileStreamPath("lastSearched").exists())

        // the second tap within three seconds clears
        b.buttonClearLastSearched.performClick()
        // The second tap within the window deletes the history file and hides the whole history
        // section.
        assertFalse(context.getFileStreamPath("lastSearched").exists())
        assertEquals(View.GONE, b.layoutLastSearched.visibility)
        // The label is back to idle straight after a clear, so no armed state is left over.
        assertEquals(idle, b.buttonClearLastSearched.text.toString())

        // after a clear the next tap only arms again
        history(context, Search(author = "Hermann Hesse") to 1)
        (b.recyclerviewLastSearched.adapter as StartLayoutFragment.LastSearchedAdapter).reloadFromDisk()
        // With fresh history reloaded into the adapter, one tap arms again and leaves the file in
        // place, which shows the clear reset the arming.
        b.buttonClearLastSearched.performClick()
        assertEquals(armed, b.buttonClearLastSearched.text.toString())
        assertTrue(context.getFileStreamPath("lastSearched").exists())
    }
}
