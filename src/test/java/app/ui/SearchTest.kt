/*
 * Robolectric tests that drive the search tab of MainActivity against a StubServer started by
 * AppTestSupport. They cover the search form, the results list and its paging, the refine dialog,
 * and deep links that open results directly. The private helpers walk down the fragment tree: the
 * search tab, then its "RESULTS" child, then whatever that child shows in fragment_container, and
 * for a list, the BooksFragment's recycler. Server effects are checked by counting POST lines in
 * the stub's request log. Replies and fragment transactions arrive asynchronously, so each step
 * waits with waitUntil or settle before it asserts.
 */
package app.ui

import android.content.Intent
import android.net.Uri
import android.view.MenuItem
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import de.lordenor.buchfreund.AdvancedSearchFragment
import de.lordenor.buchfreund.AppTestSupport
import de.lordenor.buchfreund.BarcodeCaptureActivity
import de.lordenor.buchfreund.BookDetailsFragment
import de.lordenor.buchfreund.BooksFragment
import de.lordenor.buchfreund.MainActivity
import de.lordenor.buchfreund.R
import de.lordenor.buchfreund.StartLayoutFragment
import de.lordenor.buchfreund.model.Search
import de.lordenor.buchfreund.model.Sort
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
class SearchTest {

    /**
     * The search tab comes from the activity's fragment map under SearchFragment.tag. The non-null
     * cast fails the test if that entry is missing or has another type.
     */
    private fun searchTab(activity: MainActivity) = activity.fragments[SearchFragment.tag] as SearchFragment

    /**
     * The cast is nullable so that waitUntil lambdas can poll before any results fragment exists.
     */
    private fun results(activity: MainActivity) =
        searchTab(activity).childFragmentManager.findFragmentByTag("RESULTS") as SearchResultsFragment?

    private fun shown(results: SearchResultsFragment) =
        results.childFragmentManager.findFragmentById(R.id.fragment_container)

    /**
     * This only works while the results show a list. If a BookDetailsFragment is shown, the cast
     * throws.
     */
    private fun recycler(results: SearchResultsFragment) =
        (shown(results) as BooksFragment).binding.booksRecycler

    /**
     * It counts log lines equal to "POST $path", not lines that start with it. So
     * "/api/search/book" does not count requests to "/api/search/book_new", and the test below
     * depends on that.
     */
    private fun searches(server: StubServer, path: String) = server.requestLog().count { it == "POST $path" }

    /** A menu item as the toolbar hands it to the activity. */
    private fun menu(activity: MainActivity, id: Int): MenuItem {
        // Invalidating the menu and settling lets the toolbar rebuild its menu for the current
        // tab. findItem then sees that tab's items, and the !! fails if the id is not among them.
        activity.invalidateOptionsMenu()
        AppTestSupport.settle(100)
        return activity.binding.appbar.toolbar.menu.findItem(id)!!
    }

    @Test
    fun searchTabSearchesShowsTheResultsAndKeepsTheHistory() {
        val server = AppTestSupport.startServer()
        val activity = AppTestSupport.launch().get()
        // Selecting the bottom navigation item switches tabs. The settle lets that fragment
        // transaction run before the title is read.
        activity.binding.bottomNavigation.selectedItemId = R.id.action_search
        AppTestSupport.settle()
        assertEquals(activity.getString(R.string.advanced_search), activity.supportActionBar!!.title)

        // the info menu
        assertTrue(activity.onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL, menu(activity, R.id.action_info)))
        val info = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(activity.getString(R.string.search_info_title), shadowOf(info).title)
        info.dismiss()

        val form = searchTab(activity).childFragmentManager.findFragmentById(R.id.advanced_search) as AdvancedSearchFragment
        val binding = form.binding!!
        // each clear button clears its own field
        val fields = listOf(binding.firstInput, binding.secondInput, binding.thirdInput, binding.editTextSearch, binding.searchInput)
        val clears = listOf(binding.buttonClearAuthor, binding.buttonClearTitle, binding.buttonClearIsbn, binding.buttonClearSearch,
            binding.buttonClearPublisher)
        // Each pass fills all five fields with "x" and clicks clear button i. For i = 1 the
        // expected texts are [x, "", x, x, x], which proves that each button clears only its own
        // field.
        for (i in fields.indices) {
            fields.forEach { it.setText("x") }
            clears[i].performClick()
            assertEquals(fields.indices.map { if (it == i) "" else "x" }, fields.map { it.text.toString() })
        }
        // The fields are emptied so that only the author and publisher take part in the search.
        fields.forEach { it.setText("") }
        binding.firstInput.setText("Thomas Mann")
        binding.searchInput.setText("S. Fischer")
        binding.buttonSearch.performClick()
        assertTrue(AppTestSupport.waitUntil { results(activity)?.resultCount == 2 })
        AppTestSupport.settle()

        val results = results(activity)!!
        assertEquals(listOf("Der Zauberberg", "Buddenbrooks. Verfall einer Familie"), results.books.map { it.title })
        assertEquals(activity.getString(R.string.results, 2), activity.supportActionBar!!.title)
        assertTrue(AppTestSupport.texts(recycler(results)).contains("Der Zauberberg"))
        // Exactly one POST means the form search reached the server once and was not repeated.
        assertEquals(1, searches(server, "/api/search/book"))
        // Entry 0 of the history is the search just made. It keeps both criteria and the total
        // reported by the server.
        val history = StartLayoutFragment.historyStore.loadLastSearched(activity)
        assertEquals("Thomas Mann", history[0].author)
        assertEquals("S. Fischer", history[0].publisher)
        assertEquals(2, history[0].total)

        // new books are searched at their own address
        activity.onBackPressed()
        AppTestSupport.settle()
        binding.firstInput.setText("")
        binding.searchInput.setText("")
        binding.editTextSearch.setText("Roman")
        binding.radioGroup.check(R.id.radioButton_new)
        binding.buttonSearch.performClick()
        assertTrue(AppTestSupport.waitUntil { results(activity)?.resultCount == 2 })
        // The used-books count below stays at 1. This shows that the new-book search went only to
        // its own endpoint.
        assertTrue(searches(server, "/api/search/book_new") >= 1)
        assertEquals(1, searches(server, "/api/search/book"))

        // a scanned barcode goes into the ISBN field and searches
        activity.onBackPressed()
        AppTestSupport.settle()
        binding.editTextSearch.setText("")
        binding.radioGroup.check(R.id.radioButton_used)
        binding.buttonScan.performClick()
        // The scan button must have started BarcodeCaptureActivity for a result, and this picks up
        // that pending start.
        val scan = shadowOf(activity).nextStartedActivityForResult
        assertEquals(BarcodeCaptureActivity::class.java.name, scan.intent.component!!.className)
        // The scan's reply is handed back to the activity with result code 0 and a "Barcode" extra
        // built by r4.a_2.
        shadowOf(activity).receiveResult(scan.intent, 0, Intent().putExtra("Barcode", r4.a_2("3-15-000001-4")))
        // A barcode that matches a single book skips the list and shows its details at once.
        assertTrue(AppTestSupport.waitUntil { results(activity)?.let { shown(it) } is BookDetailsFragment })
        assertEquals("3-15-000001-4", binding.thirdInput.text.toString())
        assertEquals("Faust. Der Tragödie erster Teil", (shown(results(activity)!!) as BookDetailsFragment).book!!.title)
    }

    @Test
    fun resultsPageToTheEndAndBranchOnOneOrNoBook() {
        val server = AppTestSupport.startServer()
        val activity = AppTestSupport.launch().get()

        // all seven used books, three a page
        activity.showSearchResults(Search(sort = Sort(0, 3)), 1, 0)
        assertTrue(AppTestSupport.waitUntil { (results(activity)?.books?.size ?: 0) >= 3 })
        val results = results(activity)!!
        assertEquals(7, results.resultCount)
        // the last row bound twice, as scrolling back and forth does, before the next page is in: one page asked for
        val list = shown(results) as BooksFragment
        val page = list.currentPage
        @Suppress("UNCHECKED_CAST")
        val adapter = recycler(results).adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        val holder = adapter.createViewHolder(recycler(results), 0)
        repeat(2) { adapter.bindViewHolder(holder, results.books.size - 1) }
        assertTrue(list.currentPage - page <= 1)
        // The loop scrolls to the last loaded row until all seven books are in. The post-increment
        // limits it to ten scrolls of 300 ms settles.
        var tries = 0
        while (results.books.size < 7 && tries++ < 10) {
            recycler(results).scrollToPosition(results.books.size - 1)
            AppTestSupport.settle(300)
        }
        assertEquals(7, results.books.size)
        // Seven distinct ids show that no page was appended twice.
        assertEquals(7, results.books.map { it.id }.distinct().size)
        assertEquals(3, searches(server, "/api/search/book"))
        // With every page loaded, scrolling to the end again only shows the no-more-results toast.
        // No fourth request is sent.
        recycler(results).scrollToPosition(6)
        AppTestSupport.settle()
        assertEquals(activity.getString(R.string.no_more_results), ShadowToast.getTextOfLatestToast())
        assertEquals(3, searches(server, "/api/search/book"))

        // the results made again from their saved state, as after a rotation: the list starts over at the first page
        val fresh = SearchResultsFragment().apply {
            arguments = results.arguments
            setInitialSavedState(searchTab(activity).childFragmentManager.saveFragmentInstanceState(results))
        }
        searchTab(activity).childFragmentManager.beginTransaction().remove(results).add(R.id.frame_search, fresh, "RESULTS").commitNow()
        assertTrue(AppTestSupport.waitUntil { fresh.books.size >= 3 })
        // Only the first three ids are compared, because the rebuilt list reloads from page 1
        // instead of keeping all seven books.
        assertEquals(results.books.take(3).map { it.id }, fresh.books.take(3).map { it.id })

        // exactly one book: its details at once
        activity.showSearchResults(Search(isbn = "3-518-36675-0"), 1, 0)
        assertTrue(AppTestSupport.waitUntil { results(activity)?.let { shown(it) } is BookDetailsFragment })
        val details = shown(results(activity)!!) as BookDetailsFragment
        assertEquals("Der Steppenwolf", details.book!!.title)
        // its details reply is in before the test goes on, so none lands in the next test
        assertTrue(AppTestSupport.waitUntil { details.book!!.shipping != null })

        // none: a message, and the results close, back to the ones before
        val before = results(activity)
        activity.showSearchResults(Search(title = "Gibt es nicht"), 1, 0)
        assertTrue(AppTestSupport.waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true && results(activity) === before })
        // The dialog's text is read from the platform message view id.
        val message = ShadowDialog.getLatestDialog().findViewById<android.widget.TextView>(android.R.id.message)
        assertEquals(activity.getString(R.string.no_books_found), message.text.toString())
    }

    @Test
    fun refineDialogNeedsACriterionAndRestartsTheListSorted() {
        val server = AppTestSupport.startServer()
        val activity = AppTestSupport.launch().get()
        // Both seller and country lists must be stored in the default preferences before the
        // refine dialog opens, because its spinners are checked for those entries.
        assertTrue(AppTestSupport.waitUntil {
            androidx.preference.PreferenceManager.getDefaultSharedPreferences(activity).let {
                it.getString("sellerListJSON", null) != null && it.getString("availableSearchCountriesJSON", null) != null
            }
        })
        activity.showSearchResults(Search(search_term = "Roman"), 1, 0)
        assertTrue(AppTestSupport.waitUntil { results(activity)?.resultCount == 4 })
        val results = results(activity)!!

        assertTrue(activity.onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL, menu(activity, R.id.action_filter_sort)))
        AppTestSupport.settle()
        // single() fails the test if no refine dialog is attached or more than one is.
        val refine = searchTab(activity).childFragmentManager.fragments.filterIsInstance<RefineSearchFragment>().single()
        val form = refine.binding!!
        assertEquals("Roman", form.fullTextEditText.text.toString())
        // "all sellers" and the four sellers; "all countries" and the sellers' countries
        assertEquals(5, form.sellerSpinner.adapter.count)
        assertEquals(activity.getString(R.string.all_sellers), form.sellerSpinner.adapter.getItem(0))
        assertTrue(form.countrySpinner.adapter.count > 1)
        assertEquals(View.VISIBLE, form.orderNoEditText.visibility)

        // each clear button clears its own field
        val fields = listOf(form.authorEditText, form.titleEditText, form.isbnEditText, form.fullTextEditText,
            form.publisherEditText, form.orderNoEditText)
        val clears = listOf(form.clearAuthorButton, form.clearTitleButton, form.clearIsbnButton, form.clearFullTextButton,
            form.clearPublisherButton, form.clearOrderNoButton)
        // The loop works as in the first test, but with six fields. It also checks that each clear
        // button is visible while its field holds text.
        for (i in fields.indices) {
            fields.forEach { it.setText("x") }
            assertEquals(View.VISIBLE, clears[i].visibility)
            clears[i].performClick()
            assertEquals(fields.indices.map { if (it == i) "" else "x" }, fields.map { it.text.toString() })
        }

        // every criterion cleared: a hint, no search, the dialog stays
        form.firstEditionSwitch.isChecked = true
        // Clearing everything empties every field and also turns the first-edition switch off.
        form.clearSearchButton.performClick()
        assertTrue(fields.all { it.text.isEmpty() } && !form.firstEditionSwitch.isChecked)
        assertEquals("", form.fullTextEditText.text.toString())
        // With no criterion left, the dialog shows a hint and stays added. The POST count stays at
        // the one initial search.
        form.searchButton.performClick()
        AppTestSupport.settle()
        assertEquals(activity.getString(R.string.enter_search_criterion), ShadowToast.getTextOfLatestToast())
        assertTrue(refine.isAdded)
        assertEquals(1, searches(server, "/api/search/book"))

        // Roman at Antiquariat Lindenblatt, dearest first
        form.fullTextEditText.setText("Roman")
        // Seller options are pairs whose first element is the seller id as a string. The spinner
        // is set to the index of id "101".
        form.sellerSpinner.setSelection(refine.sellerOptions.indexOfFirst { it.first == "101" })
        // Sort spinner position 2 is sent as Sort(2), checked below.
        form.sortSpinner.setSelection(2)
        form.searchButton.performClick()
        assertTrue(AppTestSupport.waitUntil { results.resultCount == 2 && results.books.size == 2 })
        AppTestSupport.settle()
        assertTrue(!refine.isAdded)
        assertEquals(listOf("Die Blechtrommel", "Der Zauberberg"), results.books.map { it.title })
        // searchJson is the Search sent to the server. Refining resets the page to 1 and carries
        // the seller id as a number.
        val sent = Gson().fromJson(results.searchJson, Search::class.java)
        assertEquals(1, sent.page)
        assertEquals(101, sent.seller_id)
        assertEquals(Sort(2), sent.sort)
        assertEquals(2, searches(server, "/api/search/book"))

        // the next refine dialog starts from the refined search
        assertTrue(activity.onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL, menu(activity, R.id.action_filter_sort)))
        AppTestSupport.settle()
        val next = searchTab(activity).childFragmentManager.fragments.filterIsInstance<RefineSearchFragment>().single()
        // The reopened dialog preselects the seller and sort of the refined search rather than the
        // defaults.
        assertEquals("101", next.sellerOptions[next.binding!!.sellerSpinner.selectedItemPosition].first)
        assertEquals(2, next.binding!!.sortSpinner.selectedItemPosition)
        next.dismiss()

        // new books: no year, order number, seller, country or options
        activity.showSearchResults(Search(publisher = "Rowohlt"), 2, 0)
        assertTrue(AppTestSupport.waitUntil { results(activity)?.resultCount == 2 })
        assertTrue(activity.onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL, menu(activity, R.id.action_filter_sort)))
        AppTestSupport.settle()
        val forNew = searchTab(activity).childFragmentManager.fragments.filterIsInstance<RefineSearchFragment>().single().binding!!
        assertEquals(listOf(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE),
            listOf(forNew.orderNoEditText, forNew.yearFromEditText, forNew.sellerSpinner, forNew.countrySpinner,
                forNew.searchOptionsLayout, forNew.titleEditText).map { it.visibility })
    }

    @Test
    fun deepLinksOpenTheirResults() {
        val server = AppTestSupport.startServer()
        // The query parameters map onto Search fields: autor to author, titel to title, verlag to
        // publisher, the year bounds as strings, verkaeufer to seller_id, and 1/0 flags to
        // true/false.
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.shop.example/de/suche/ergebnisse" +
                "?autor=Mann&titel=Zauberberg&verlag=Fischer&erscheinungsjahr_von=1900&erscheinungsjahr_bis=1930" +
                "&verkaeufer=101&erstausgabe=1&schutzumschlag=1&signiert=0&bild=1"))
        val activity = AppTestSupport.launch(link).get()
        // A non-null resultCount means the linked search got its reply.
        assertTrue(AppTestSupport.waitUntil { results(activity)?.resultCount != null })
        val search = Gson().fromJson(results(activity)!!.searchJson, Search::class.java)
        assertEquals(Search(page = 1, title = "Zauberberg", author = "Mann", publisher = "Fischer",
                publication_year_from = "1900", publication_year_to = "1930", seller_id = 101,
                first_edition = true, dust_jacket = true, signed = false, with_picture = true), search)
        // Opening a results link also moves the bottom navigation to the search tab.
        assertEquals(R.id.action_search, activity.binding.bottomNavigation.selectedItemId)
        // the only match opens at once
        assertTrue(AppTestSupport.waitUntil { shown(results(activity)!!) is BookDetailsFragment })

        // a portal order: that order number at that seller
        val order = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.shop.example/de/portalOrder?bnr=DOM-42&a=102"))
        // This is a second, separate activity, so every lookup below passes second rather than
        // activity.
        val second = AppTestSupport.launch(order).get()
        assertTrue(AppTestSupport.waitUntil { results(second)?.let { shown(it) } is BookDetailsFragment })
        val book = (shown(results(second)!!) as BookDetailsFragment).book!!
        assertEquals("Faust. Der Tragödie erster Teil", book.title)
        val sent = Gson().fromJson(results(second)!!.searchJson, Search::class.java)
        assertEquals("DOM-42", sent.order_number)
        assertEquals(102, sent.seller_id)
        assertNull(sent.title)
        assertNotNull(server)
    }
}
