/*
 * Shows search results, and the details of a selected book, inside its own child fragment
 * container. Its input comes from arguments: either a search as JSON, which the BooksFragment
 * child pages through and RefineSearchFragment can replace, or a fixed list of books as BOOKS_JSON
 * with its own title. The list child reports taps through onPageRequested, which adds or updates
 * BookDetailsFragment and records lastSelectedPosition. The options menu, the share and wishlist
 * actions and actionBarTitle all read that position. MainAndResultsBackStackListener resets the
 * position when the child stack empties.
 */
package app.ui

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager

import com.google.gson.Gson

import de.lordenor.buchfreund.BookDetailsFragment
import de.lordenor.buchfreund.BooksFragment
import de.lordenor.buchfreund.MainActivity
import de.lordenor.buchfreund.R
import de.lordenor.buchfreund.model.Book
import de.lordenor.buchfreund.model.Search
import de.lordenor.buchfreund.model.WishlistItem
import de.lordenor.buchfreund.model.WishlistRequest

import app.ui.BookResultsFragment.WishlistStore
import util.MenuUtils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Hosts either the result list (BooksFragment) or a book's details in fragment_container and
 * receives the list's page requests through BooksCallback.
 */
class SearchResultsFragment : Fragment(), BooksFragment.BooksCallback {

    companion object {
        val TAG: String = SearchResultsFragment::class.java.simpleName
    }

    /**
     * Holds the current search, replaced after each refine. It is null when the arguments carry no
     * searchJSON, which turns filter/sort into a fall-through to super.
     */
    var searchJson: String? = null
    /**
     * Stays null until assigned. While it is null, actionBarTitle shows the loading text.
     */
    var resultCount: Int? = null
    /**
     * Falls back to source 1 when there are no arguments or no key.
     */
    val dataSource: Int by lazy { arguments?.getInt("dataSource", 1) ?: 1 }

    /**
     * Parsed once, on first access, from BOOKS_JSON; otherwise it starts empty. Refine clears it
     * in place, and the menu and actions index it with lastSelectedPosition.
     */
    val books: ArrayList<Book> by lazy {
        val json = arguments?.getString("BOOKS_JSON")
        if (json != null) {
            // BookListType supplies the full ArrayList<Book> type, which Gson needs to build Book
            // elements instead of generic maps.
            Gson().fromJson<ArrayList<Book>>(json, BookListType().type)
        } else {
            ArrayList()
        }
    }


    /**
     * Checks only that the key is present, not its value. When present, the title comes from
     * arguments and the results menu is hidden.
     */
    val booksJsonProvided: Boolean by lazy {
        // An empty BOOKS_JSON string still counts as provided.
        arguments?.containsKey("BOOKS_JSON") ?: false
    }

    /**
     * -1 means no book is selected. Share and wishlist actions fall through to super in that case.
     */
    var lastSelectedPosition: Int = -1

    /** True while the list holds books, e.g. handed in as BOOKS_JSON or loaded before. */
    fun hasResults() = books.isNotEmpty()

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // book_results decides whether fragment_container is a FrameLayout, which the menu and
        // onViewCreated test for.
        return inflater.inflate(R.layout.book_results, container, false)
    }

    /**
     * Wires every attached list child back to this fragment for page requests.
     */
    override fun onAttachFragment(childFragment: Fragment) {
        if (childFragment is BooksFragment) {
            // This runs on every attach, so a list child restored after recreation is wired to the
            // new instance too.
            childFragment.callback = this
        }
    }

    /**
     * The arguments are read before super.onCreate, which creates a restored list child whose
     * onCreate already loads searchJson.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        arguments?.let { bundle ->
            searchJson = bundle.getString("searchJSON")

            // A position passed in preselects a book for the menu. For example, 3 makes the menu
            // use the fourth book.
            lastSelectedPosition = bundle.getInt("POSITION", -1)
        }

        super.onCreate(savedInstanceState)
    }

    override fun onPageRequested(position: Int) {
        // If a details pane already exists, it is updated in place. Otherwise details replace the
        // list on the back stack, so Back returns to the list.
        val detailsFragment = childFragmentManager.findFragmentById(R.id.book_fragment) as? BookDetailsFragment
        if (detailsFragment != null) {
            // The existing details pane switches to the new position and keeps this fragment's
            // sourceIndex.
            detailsFragment.setBookFromPosition(
                    position,
                    sourceIndex
            )
        } else {
            val fragment = BookDetailsFragment()
            // The details child finds its book only through POSITION and sourceIndex.
            fragment.arguments = Bundle().apply {
                putInt("POSITION", position)
                putInt("sourceIndex", sourceIndex)
            }
            // replace takes the list out of the container, and addToBackStack lets Back restore
            // it. After that, the back stack listener resets lastSelectedPosition.
            childFragmentManager
                    .beginTransaction()
                    .replace(R.id.fragment_container, fragment)
                    .addToBackStack(null)
                    .commit()
        }
        lastSelectedPosition = position

        // Rebuilds the menu so the share and wishlist items match the newly selected book.
        activity?.invalidateOptionsMenu()
    }

    override fun onBookClick(book: Book) {

    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        if (lastSelectedPosition != -1) {
            // The share and wishlist items appear only while a book is selected.
            inflater.inflate(R.menu.book_details, menu)

            // The first wishlist decides the filled heart icon. An empty list from loadWishlists
            // throws at wishlists[0].
            val wishlists = WishlistStore.loadWishlists(requireContext())
            // lastSelectedPosition must index into books. An out-of-range position throws here.
            val book = books[lastSelectedPosition]

            // Data source 1 identifies books by numeric id, data source 2 by order number
            if (book.dataSource == 1) {
                // Stored bookIds are strings. For source 1 they are parsed to Int to compare with
                // book.id, and a non-numeric id never matches.
                if (wishlists[0].wishlistItems.any { it.bookId.toIntOrNull() == book.id }) {
                    // The safe call skips the icon when the menu has no wishlist item.
                    menu.findItem(R.id.action_wishlist)?.setIcon(R.drawable.ic_favorite_black_24dp)
                }
            } else if (book.dataSource == 2) {
                if (wishlists[0].wishlistItems.any { it.bookId == book.orderNumber }) {
                    menu.findItem(R.id.action_wishlist)?.setIcon(R.drawable.ic_favorite_black_24dp)
                }
            }
        }

        // view is null before onCreateView and after onDestroyView, and then counts as not a
        // FrameLayout.
        val presentationLayout = view?.findViewById<View>(R.id.fragment_container)

        // Filter/sort is offered only when the list is showing or nothing is selected. It never
        // appears for a list passed in as BOOKS_JSON, which has no search to refine.
        if ((presentationLayout !is FrameLayout
                        || lastSelectedPosition == -1) &&
                !booksJsonProvided
        ) {
            // For example, after a search the list shows with no selection and no BOOKS_JSON, so
            // filter/sort appears. After a tap sets position 2 in a FrameLayout container, only
            // the book_details items remain.
            inflater.inflate(R.menu.results, menu)
        }

        // Styling runs after both inflations, so every inflated item is styled.
        MenuUtils.tintMenu(menu, requireContext())
        // super adds nothing of its own here. Both menus are already inflated and tinted.
        super.onCreateOptionsMenu(menu, inflater)
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_share -> {
                // With no selection, the tap is left to super.
                if (lastSelectedPosition == -1) return super.onOptionsItemSelected(item)

                val book = books[lastSelectedPosition]

                MainActivity.shareBook(requireContext(), book)
            }
            R.id.action_wishlist -> {
                if (lastSelectedPosition == -1) return super.onOptionsItemSelected(item)

                val book = books[lastSelectedPosition]
                // The wishlists are loaded fresh for each tap, not taken from the menu build.
                val wishlists = WishlistStore.loadWishlists(requireContext())

                // This key must match the one the menu icon check uses: the numeric id as text for
                // source 1 and the order number for source 2. Any other source falls back to the
                // id.
                val bookId = when (book.dataSource) {
                    1 -> book.id.toString()
                    2 -> book.orderNumber
                    else -> book.id.toString()
                }

                // Only the first wishlist is checked and toggled here, as the menu icon checks it.
                // loadWishlists must return at least one wishlist.
                val index = wishlists[0].wishlistItems.indexOfFirst { it.bookId == bookId }
                // A book already in the first wishlist is removed by the tap; otherwise it is
                // added.
                if (index != -1) {
                    val pref = PreferenceManager.getDefaultSharedPreferences(requireContext())
                    // This is a second load, and the index found above is applied to it, so both
                    // loads must return the same items in the same order.
                    val wishlistsTmp = WishlistStore.loadWishlists(requireContext())

                    // Without userAuth the wishlist exists only in preferences, so it is edited
                    // and saved locally. When signed in, the server is asked instead and the
                    // callback takes over.
                    if (pref.getString("userAuth", null) == null) {
                        // The item is dropped from the fresh copy at the index found in the first
                        // load.
                        wishlistsTmp[0].wishlistItems.removeAt(index)
                        // The whole list of wishlists is stored again as one JSON string under
                        // wishlistsJSON.
                        pref.edit()
                                .putString("wishlistsJSON", Gson().toJson(wishlistsTmp))
                                .apply()
                        (activity as MainActivity).updateWishlistBadge()
                        Toast.makeText(context, R.string.removed_from_wishlist, Toast.LENGTH_SHORT).show()
                    } else {
                        // The progress dialog cannot be cancelled by the user, and it is passed to
                        // the callback.
                        val progressDialog = AlertDialog.Builder(requireContext())
                                .setView(R.layout.dialog_progress)
                                .setCancelable(false)
                                .show()
                        val wishlist = wishlistsTmp[0].wishlistItems[index]
                        // The request is built from the stored item, so it carries that item's
                        // bookId, data source and the seller of the book stored with it.
                        val apiCall = wishlist.let { ApiClient.service.removeFromWishlist(WishlistRequest(it.bookId, it.dataSource, it.book.sellerId)) }

                        // When signed in, the local list is not changed here.
                        apiCall.enqueue(WishlistRemoveCallback(this, progressDialog))
                    }
                    // The icon flips at once, before any server reply. If the drawable is missing,
                    // setIcon still runs, with null.
                    ContextCompat.getDrawable(requireContext(), R.drawable.ic_favorite_border_black_24dp)
                            ?.let { MenuUtils.tintDrawable(it, requireContext()) }
                            .apply { item.setIcon(this) }
                } else {
                    val pref = PreferenceManager.getDefaultSharedPreferences(requireContext())
                    val wishlistsTmp = WishlistStore.loadWishlists(requireContext())

                    if (pref.getString("userAuth", null) == null) {
                        // The new item holds the key computed above, the book itself twice, the
                        // current price and a timestamp in the yyyy-MM-dd'T'HH:mm:ssZ pattern.
                        wishlistsTmp[0].wishlistItems.add(
                                WishlistItem(
                                        book.dataSource,
                                        bookId,
                                        book,
                                        book,
                                        book.price,
                                        SimpleDateFormat(
                                                "yyyy-MM-dd'T'HH:mm:ssZ",
                                                Locale.getDefault()
                                        ).format(Date())
                                )
                        )
                        pref.edit()
                                .putString("wishlistsJSON", Gson().toJson(wishlistsTmp))
                                .apply()
                        (activity as MainActivity).updateWishlistBadge()
                        Toast.makeText(context, R.string.added_to_wishlist, Toast.LENGTH_SHORT).show()
                    } else {
                        val progressDialog = AlertDialog.Builder(requireContext())
                                .setView(R.layout.dialog_progress)
                                .setCancelable(false)
                                .show()
                        // Only the key, data source and seller go to the server. The local list is
                        // not changed here.
                        val request =
                                WishlistRequest(bookId, book.dataSource, book.sellerId)
                        ApiClient.service.addToWishlist(request)
                                .enqueue(
                                        SearchResultsWishlistAddCallback(this, progressDialog)
                                )
                    }
                    // The filled icon is set at once, before any server reply, mirroring the
                    // removal branch.
                    ContextCompat.getDrawable(requireContext(), R.drawable.ic_favorite_black_24dp)
                            ?.let { MenuUtils.tintDrawable(it, requireContext()) }
                            .apply { item.setIcon(this) }
                }
            }

            R.id.action_filter_sort -> {
                // Without a stored search, such as for a BOOKS_JSON list, the item falls through
                // to super.
                val search = searchJson ?: return super.onOptionsItemSelected(item)

                // The local copy shadows any member of the same name inside the apply block below,
                // so the dialog gets this fragment's value.
                val dataSource = dataSource

                val searchDialog = RefineSearchFragment().apply {
                    arguments = Bundle().apply {
                        putInt("data_source", dataSource)
                        putString("search_json", search)
                    }

                    listener = object : RefineSearchFragment.OnSearchListener {
                        override fun onSearch(search: Search) {
                            // Storing the new search lets the next refine dialog start from it.
                            // The list is emptied, the selection cleared and the adapter notified
                            // before paging restarts at 1.
                            this@SearchResultsFragment.searchJson = Gson().toJson(search)

                            // The list is cleared in place, so anything holding the same list sees
                            // it empty at once.
                            this@SearchResultsFragment.books.clear()
                            this@SearchResultsFragment.lastSelectedPosition = -1

                            // If details occupy the container, the cast gives null and no reload
                            // starts.
                            this@SearchResultsFragment.childFragmentManager.findFragmentById(R.id.fragment_container)
                                    .let { it as? BooksFragment }
                                    ?.let {
                                        it.binding.booksRecycler.adapter?.notifyDataSetChanged()
                                        it.currentPage = 1
                                        it.loadSearchResults()
                                    }

                        }
                    }

                }

                // The dialog is shown through the parent's fragment manager, not this fragment's
                // child manager.
                searchDialog.show(parentFragmentManager, null)
            }

            else -> {
                return super.onOptionsItemSelected(item)
            }
        }
        // Returning true marks the share, wishlist and filter items as handled.
        return true
    }

    val actionBarTitle: String?
        get() {
            // The title follows whichever child currently occupies the container. Until
            // resultCount arrives, the loading text is shown.
            return when {
                // For example, a search with 42 results shows the results string filled with 42. A
                // BOOKS_JSON list shows its title argument, which may be null.
                childFragmentManager.findFragmentById(R.id.fragment_container) is BooksFragment -> {
                    if (booksJsonProvided)
                        arguments?.getString("title")
                    else resultCount?.let { getString(R.string.results, it) }
                            ?: getString(R.string.loading)
                }
                childFragmentManager.findFragmentById(R.id.fragment_container) is BookDetailsFragment -> {
                    val f = childFragmentManager.findFragmentById(R.id.fragment_container) as BookDetailsFragment
                    // The title is null while the details child has no book.
                    f.book?.title
                }
                childFragmentManager.findFragmentById(R.id.fragment_container) is SellerFragment -> {
                    val f = childFragmentManager.findFragmentById(R.id.fragment_container) as SellerFragment
                    // A seller child shows the seller's name1 as the title.
                    f.seller.name1
                }
                else -> null
            }
        }


    /**
     * Stays -1 when not passed, and is forwarded unchanged to each details child.
     */
    val sourceIndex: Int by lazy { arguments?.getInt("sourceIndex", -1) ?: -1 }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The wishlist code casts activity to MainActivity, so the menu is enabled only there.
        if (activity is MainActivity) setHasOptionsMenu(true)

        // Without saved state, and with no children yet, the list is added exactly once. After
        // recreation, the restored children are kept.
        if (view.findViewById<View>(R.id.fragment_container) is FrameLayout &&
                savedInstanceState == null
        ) {
            // The stack listener is registered in the same block as the first list, on the child
            // manager.
            if (childFragmentManager.fragments.isEmpty()) {
                // The list child reuses these arguments unchanged.
                with(BooksFragment()) {
                    // The list child gets the same arguments, including BOOKS_JSON and
                    // sourceIndex.
                    arguments = this@SearchResultsFragment.arguments
                    // commit runs on the manager's next pass, so the child attaches later, and
                    // onAttachFragment then sets its callback.
                    this@SearchResultsFragment.childFragmentManager
                            .beginTransaction()
                            .add(R.id.fragment_container, this)
                            .commit()
                }
                // Kind 1 makes the listener update the titles and reset the selection when the
                // child stack empties.
                childFragmentManager.addOnBackStackChangedListener(MainAndResultsBackStackListener(this, 1))
            }
        }
    }
}
