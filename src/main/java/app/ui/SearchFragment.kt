/*
 * Hosts the advanced search form and, above it on a child back stack, a results list, and keeps
 * the action bar title, up button and menu matched to whichever of the two is in front. A search
 * handed in as JSON arguments is saved to the history and opens a SearchResultsFragment with the
 * same arguments. The arguments are then cleared so the search runs once. updateContent runs when
 * the view is created and whenever the fragment is shown again. SearchHistoryStore keeps up to 20
 * distinct recent searches, newest first, as Gson JSON in a private file.
 */
package app.ui

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import util.MenuUtils
import com.google.gson.Gson
import de.lordenor.buchfreund.AdvancedSearchFragment
import de.lordenor.buchfreund.MainActivity
import de.lordenor.buchfreund.R
import de.lordenor.buchfreund.StartLayoutFragment
import de.lordenor.buchfreund.model.Search

class SearchFragment : Fragment() {

    /**
     * Resolved on first use, so the fragment must be attached to a MainActivity by then or the
     * cast throws.
     */
    private val mainActivity: MainActivity by lazy { activity as MainActivity }

    /**
     * -1 means no source index. It is taken from the search arguments and survives recreation
     * through onSaveInstanceState.
     */
    private var sourceIndex = -1

    /**
     * Der Titel muss sowohl für das Abfrage- als auch das Ergebnis-Fragment gesetzt werden
     * und gegebenenfalls auch das Hoch-Icon.
     */
    fun updateContent() {
        // a new search in the arguments (e.g. from the start page) replaces the results shown
        if (childFragmentManager.backStackEntryCount == 0 || arguments?.getString(KEY_SEARCH_JSON) != null) {
            // Reached when only the form is showing (empty back stack) or when a new search has
            // arrived, even if results are already in front.
            with(mainActivity) {
                supportActionBar?.setTitle(R.string.advanced_search)

                // Without search JSON in the arguments, only the title is set and the form stays
                // in front.
                arguments?.getString(KEY_SEARCH_JSON)?.let { searchJSON ->
                    val search = Gson().fromJson(searchJSON, Search::class.java)
                    // The data source defaults to 1 when the arguments carry none.
                    historyStore.saveSearchHistory(
                        requireContext(),
                        search,
                        arguments?.getInt(KEY_DATA_SOURCE, 1) ?: 1
                    )

                    val resultsFragment = SearchResultsFragment().apply {
                        // Both fragments then reference one Bundle, and clearing this fragment's
                        // arguments below does not take it from the results fragment.
                        arguments = this@SearchFragment.arguments
                    }
                    childFragmentManager.apply {
                        // Ein bereits vorhandenes Ergebnis-Fragment wird zuvor vom BackStack entfernt.
                        if (backStackEntryCount > 0) popBackStack()

                        // The pop and this add are both queued and run in that order, so the old
                        // results leave before the new RESULTS fragment appears.
                        beginTransaction().apply {
                            add(R.id.frame_search, resultsFragment, "RESULTS")
                            addToBackStack(null)
                            commit()
                        }
                    }
                    // Read before the arguments are cleared two lines below, and stays -1 if the
                    // key is absent.
                    sourceIndex = arguments?.getInt(KEY_SOURCE_INDEX, -1) ?: -1
                    // Replaces the advanced-search title set above while the results load.
                    mainActivity.supportActionBar?.setTitle(R.string.loading)
                    arguments = null                 // Auf keinen Fall Suche erneut starten!
                }
            }
        } else with(mainActivity) {
            // Results are in front, so up navigation back to the form is offered.
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            // Between the pop of old results and the add of new ones (both queued above) no
            // fragment is tagged RESULTS; the next back stack change sets the title.
            val resultsFragment =
                childFragmentManager.findFragmentByTag("RESULTS") as? SearchResultsFragment
            // If no results fragment is found, the title is left as it was.
            resultsFragment?.resultCount?.let { count ->
                supportActionBar?.title = getString(R.string.results, count)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Only sourceIndex is restored here, because the child back stack is restored by the
        // FragmentManager itself.
        savedInstanceState?.let { sourceIndex = it.getInt(KEY_SOURCE_INDEX, -1) }

        // The fragment starts with the form showing, and updateContent turns the up button on once
        // results are in front.
        mainActivity.supportActionBar?.setDisplayHomeAsUpEnabled(false)
        childFragmentManager.addOnBackStackChangedListener(BackStackChangedListener(this, 0))
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        // With results in front the menu stays empty, so the info action exists only on the form.
        if (childFragmentManager.backStackEntryCount == 0) {
            // Das Menü interessiert nur im Abfragefragment (BackStack ist leer).
            inflater.inflate(R.menu.advanced_search, menu)
            MenuUtils.tintMenu(menu, requireContext())
        }
    }

    /**
     * The form is a child fragment and gets no onHiddenChanged of its own when this parent is
     * hidden or shown, so the state is forwarded to it.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)

        (childFragmentManager.findFragmentById(R.id.advanced_search) as? AdvancedSearchFragment)
            ?.onHiddenChanged(hidden)

        if (hidden) {
            // Hiding turns the up button off so the next visible screen starts without it.
            with(mainActivity) { supportActionBar?.setDisplayHomeAsUpEnabled(false) }
        } else {
            // When shown again, a search handed in while hidden starts now; otherwise the title is
            // restored.
            updateContent()
        }
    }

    /**
     * Only the info item is handled here, and other items go to the default handling, which
     * returns false unless overridden.
     */
    override fun onOptionsItemSelected(item: MenuItem) = when (item.itemId) {
        R.id.action_info -> {
            val context = context
            val title = R.string.search_info_title
            // Uses the platform android.app.AlertDialog, not the AppCompat one used by the payment
            // callbacks.
            AlertDialog.Builder(context).setTitle(title).setMessage(R.string.search_info_message)
                .setPositiveButton(android.R.string.ok, null).show()
            true
        }
        else -> super.onOptionsItemSelected(item)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(KEY_SOURCE_INDEX, sourceIndex)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)
        // Called here because the results fragment can be placed into frame_search only once this
        // fragment's view exists.
        updateContent()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_search, container, false)

    /** Speichert den Suchverlauf. */
    class SearchHistoryStore {
        fun saveSearchHistory(context: Context, search: Search, dataSource: Int) {
            val searchHistory = search.toSearchHistory(dataSource)
            // A search that converts to an empty map is not stored, so the history holds no blank
            // entries.
            if (searchHistory.toMap().isEmpty()) return

            // The list is loaded through StartLayoutFragment's store but written back below
            // directly to the lastSearched file.
            val historyStore = StartLayoutFragment.historyStore
            val searchHistories = historyStore.loadLastSearched(context)
            // Duplicates are found by equality, so a repeated search keeps its old position
            // instead of moving to the front.
            if (searchHistories.any { it == searchHistory }) return

            // With 20 entries, the oldest at index 19 is dropped before the new one is inserted at
            // 0, so 20 becomes 19 and then 20 again.
            if (searchHistories.size == 20) {
                searchHistories.removeAt(19)
            }
            searchHistories.add(0, searchHistory)
            // MODE_PRIVATE replaces the whole file with the new JSON array instead of appending.
            context.openFileOutput(LAST_SEARCHED_FILENAME, Context.MODE_PRIVATE)
                .use { it.write(Gson().toJson(searchHistories).toByteArray()) }
        }
    }

    companion object {
        @Suppress("unused")
        val tag: String = SearchFragment::class.java.simpleName
        private const val LAST_SEARCHED_FILENAME = "lastSearched"
        private const val KEY_SEARCH_JSON = "searchJSON"
        private const val KEY_DATA_SOURCE = "dataSource"
        private const val KEY_SOURCE_INDEX = "sourceIndex"
        val historyStore = SearchHistoryStore()
    }
}
