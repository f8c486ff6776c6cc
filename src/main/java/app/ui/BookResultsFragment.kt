/*
 * Hosts the wishlist screen: a BooksFragment list plus a BookDetailsFragment for a clicked book.
 * It works either in a single pane container or in a layout with separate results and book
 * fragments. The companion reads wishlists from the "wishlistsJSON" preference and creates and
 * saves one empty wishlist when none exist. The wishlist menu action toggles the shown book in the
 * first wishlist. Without a stored "userAuth" it edits the saved JSON directly; otherwise it calls
 * the server behind a non-cancelable progress dialog, and the callbacks refresh the list. Clicks
 * and back stack changes invalidate the options menu, so the icons follow the book on screen.
 */
package app.ui

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.commit
import androidx.preference.PreferenceManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import de.lordenor.buchfreund.BookDetailsFragment
import de.lordenor.buchfreund.BooksFragment
import de.lordenor.buchfreund.MainActivity
import de.lordenor.buchfreund.R
import de.lordenor.buchfreund.model.Book
import de.lordenor.buchfreund.model.Wishlist
import de.lordenor.buchfreund.model.WishlistItem
import de.lordenor.buchfreund.model.WishlistRequest
import de.lordenor.buchfreund.model.WishlistResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import util.MenuUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Receives book clicks and page requests from its BooksFragment child, because onAttachFragment
 * makes this fragment that child's callback.
 */
class BookResultsFragment : Fragment(), BooksFragment.BooksCallback {

    // Wishlist store helper
    companion object WishlistStore {
        private val TAG = BookResultsFragment::class.java.simpleName
        /**
         * Public copy of the private TAG, for code outside the companion.
         */
        val tag: String = TAG

        /**
         * The subclass keeps the generic List<Wishlist> type, which Gson needs at runtime because
         * erasure drops it from a plain class reference.
         */
        class WishlistListType : TypeToken<List<Wishlist>>()

        /**
         * Each call parses a fresh copy, so changes to the returned list last only if the caller
         * writes the JSON back. The result always has at least one wishlist, which is why callers
         * index [0] without a check.
         */
        fun loadWishlists(context: Context): ArrayList<Wishlist> {
            val defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context)
            val json = defaultPrefs.getString("wishlistsJSON", null)
            return if (json != null) {
                val type = WishlistListType().type
                // Typed as ArrayList: Gson builds an ArrayList for a List target by default, so
                // items can be added and removed later.
                val list: ArrayList<Wishlist> = Gson().fromJson(json, type)
                // A stored empty array gets the same single default wishlist as a missing key, and
                // it is saved right away.
                if (list.isEmpty()) {
                    // Create one Wishlist
                    val now = Date()
                    // The pattern gives local time with a numeric zone offset such as +0100.
                    val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault())
                    // The new wishlist starts with no items and the formatted current time.
                    list.add(Wishlist(arrayListOf(), simpleDateFormat.format(now)))
                    // Save changed list
                    val newJson = Gson().toJson(list)
                    defaultPrefs.edit()
                        .putString("wishlistsJSON", newJson)
                        .apply()
                }
                list
            } else {
                // Create one Wishlist
                val now = Date()
                val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault())
                // No saved key yet: build and persist the same one-wishlist default.
                val list = arrayListOf(Wishlist(arrayListOf(), simpleDateFormat.format(now)))
                val newJson = Gson().toJson(list)
                defaultPrefs.edit()
                    .putString("wishlistsJSON", newJson)
                    .apply()
                list
            }
        }
    }

    /**
     * Does nothing; page requests from the list are ignored on this screen.
     */
    override fun onPageRequested(page: Int) {
    }

    override fun onBookClick(p: Book) {
        // book_fragment exists only in the two-pane layout, so a hit means the details pane is
        // already on screen.
        val existingDetailsFragment = childFragmentManager.findFragmentById(R.id.book_fragment) as? BookDetailsFragment
        if (existingDetailsFragment != null) {
            existingDetailsFragment.apply {
                // The existing pane is rebound to the new book in place, with no new transaction
                // or back stack entry.
                book = p
                bindBook()
                sourceIndex = 2
            }
        } else {
            val detailsFragment = BookDetailsFragment()
            val bundle = Bundle().apply {
                putString("bookJSON", Gson().toJson(p))
                // sourceIndex 2 is the same value that the in-place branch sets.
                putInt("sourceIndex", 2)
            }
            detailsFragment.arguments = bundle
            childFragmentManager.commit {
                replace(R.id.fragment_container, detailsFragment)
                // The back stack entry lets Back return to the list, and it fires the listener
                // registered in onCreate, which refreshes the menu.
                addToBackStack(null)
            }
        }
        // Rebuilds the menu so the share and wishlist items appear for the chosen book.
        activity?.invalidateOptionsMenu()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.book_results, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without this flag the fragment would never get onCreateOptionsMenu or
        // onOptionsItemSelected.
        setHasOptionsMenu(true)
        // Only create fragment if not yet created
        if (view.findViewById<View>(R.id.fragment_container) is FrameLayout) {
            // Single pane layout
            if (savedInstanceState != null) {
                // Fragment has been created, nothing more to do
                return
            }
            // Create first fragment
            val booksFragment = BooksFragment()
            // The host's arguments are handed over unchanged, so the list sees the same settings
            // this fragment was given.
            booksFragment.arguments = arguments // Pass all information to fragment
            childFragmentManager.commit {
                // The "BOOKS" tag is what findBooksFragment looks up in the single pane layout.
                add(R.id.fragment_container, booksFragment, "BOOKS")
            }
        }

    }

    /**
     * Runs for every child attached, including ones recreated after a configuration change, so the
     * callback link is restored each time.
     */
    override fun onAttachFragment(childFragment: Fragment) {
        when (childFragment) {
            is BooksFragment -> childFragment.callback = this
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (activity as MainActivity).supportActionBar?.setDisplayHomeAsUpEnabled(false)
        (activity as MainActivity).supportActionBar?.setTitle(R.string.wishlist)

        // Observe back stack changes
        childFragmentManager.addOnBackStackChangedListener {
            // We changed fragments: Invalidate options menu
            activity?.invalidateOptionsMenu()
        }
    }

    /**
     * Fragments switched by show/hide get no new onCreate, so the title and the list are refreshed
     * here when the fragment is shown again.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            // Fragment is made visible
            (activity as MainActivity).supportActionBar?.setTitle(R.string.wishlist)
            // Clear back stack
            childFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            val booksFragment = findBooksFragment() ?: return
            // A fragment found but not yet added has no list to refresh, so loading is skipped.
            if (booksFragment.isAdded) {
                // Fragment is created: refresh it
                booksFragment.loadWishlistItems()
            }
        }
    }

    /**
     * The lookup depends on the layout: by tag in the single pane container, or by id in the
     * two-pane layout. It returns null before the view exists or when no BooksFragment is present.
     */
    fun findBooksFragment(): BooksFragment? {
        return if (view?.findViewById<View>(R.id.fragment_container) is FrameLayout) {
            childFragmentManager.findFragmentByTag("BOOKS") as? BooksFragment
        } else {
            childFragmentManager.findFragmentById(R.id.results_fragment) as? BooksFragment
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // The single pane container is checked first and the two-pane book pane second; either way
        // only a BookDetailsFragment yields a book.
        val currentFragment = childFragmentManager.findFragmentById(R.id.fragment_container)
            ?: childFragmentManager.findFragmentById(R.id.book_fragment)
        val book = (currentFragment as? BookDetailsFragment)?.book
        if (book != null) {
            inflater.inflate(R.menu.book_details, menu)
            // Filled only while the book is in the first wishlist, the one the wishlist item
            // toggles.
            val bookId = if (book.dataSource == 2) book.orderNumber else book.id.toString()
            if (WishlistStore.loadWishlists(requireContext())[0].wishlistItems.any { it.bookId == bookId }) {
                menu.findItem(R.id.action_wishlist)?.setIcon(R.drawable.ic_favorite_black_24dp)
            }
            MenuUtils.tintMenu(menu, requireContext())
        }
        // With no book shown, nothing is inflated, so the list screen has no share or wishlist
        // items.
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_share -> {
                // Here the two-pane book pane is checked first, the reverse of
                // onCreateOptionsMenu; whichever holds a BookDetailsFragment gives the book.
                var currentFragment = childFragmentManager.findFragmentById(R.id.book_fragment)
                val book = (currentFragment as? BookDetailsFragment)?.book
                    ?: (childFragmentManager.findFragmentById(R.id.fragment_container) as? BookDetailsFragment)?.book
                if (book != null) {
                    MainActivity.shareBook(requireContext(), book)
                    return true
                }
                return super.onOptionsItemSelected(item)
            }

            R.id.action_wishlist -> {
                var currentFragment = childFragmentManager.findFragmentById(R.id.book_fragment)
                val book = (currentFragment as? BookDetailsFragment)?.book
                    ?: (childFragmentManager.findFragmentById(R.id.fragment_container) as? BookDetailsFragment)?.book
                if (book != null) {
                    // Freshly parsed from preferences, so it shows the last saved state and not
                    // what a running server call may change.
                    val existingWishlists = WishlistStore.loadWishlists(requireContext())
                    val bookId = when (book.dataSource) {
                        1 -> book.id.toString()
                        2 -> book.orderNumber
                        else -> book.id.toString()
                    }
                    // indexOfFirst returns -1 when no item in the first wishlist has this key, and
                    // that chooses the add path.
                    val index = existingWishlists[0].wishlistItems.indexOfFirst { it.bookId == bookId }
                    if (index != -1) {
                        // Remove from wishlist
                        removeWishlistItem(index)
                        // The outline icon is set at once, even while a server removal is still
                        // pending.
                        item.icon = ContextCompat.getDrawable(requireContext(), R.drawable.ic_favorite_border_black_24dp)?.let {
                            MenuUtils.tintDrawable(it, requireContext())
                        }
                    } else {
                        // Add to wishlist
                        val preferences = PreferenceManager.getDefaultSharedPreferences(requireContext())
                        val wishlists = WishlistStore.loadWishlists(requireContext())
                        val bookId = when (book.dataSource) {
                            1 -> book.id.toString()
                            2 -> book.orderNumber
                            else -> book.id.toString()
                        }
                        // The login state is only whether a "userAuth" string is stored; any
                        // value, even an empty one, counts as logged in.
                        if (preferences.getString("userAuth", null) == null) {
                            // Not logged in, store offline
                            val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault())
                            val wishlistItem = WishlistItem(
                                book.dataSource,
                                bookId,
                                book,
                                book,
                                book.price,
                                simpleDateFormat.format(Date())
                            )
                            // The item goes into the first wishlist only, the one this toggle
                            // reads.
                            wishlists[0].wishlistItems.add(wishlistItem)
                            // Save wishlists
                            val newJSON = Gson().toJson(wishlists)
                            preferences.edit()
                                .putString("wishlistsJSON", newJSON)
                                .apply()
                            // Update wishlist fragment
                            findBooksFragment()?.loadWishlistItems()
                            (activity as MainActivity).updateWishlistBadge()
                            // No server transfer
                            Toast.makeText(
                                context,
                                R.string.added_to_wishlist,
                                Toast.LENGTH_SHORT
                            ).show()
                        } else {
                            // User is logged in, add to wishlist on server
                            val builder = AlertDialog.Builder(requireContext())
                            builder.setView(R.layout.dialog_progress)
                            // Non-cancelable, so the user cannot dismiss it before the callback
                            // does.
                            val alertDialog = builder
                                .setCancelable(false)
                                .show()
                            val wishlistRequest =
                                WishlistRequest(bookId, book.dataSource, book.sellerId)
                            // WishlistAddCallback gets this fragment and the dialog, and closing
                            // the dialog is left to it.
                            ApiClient.service.addToWishlist(wishlistRequest)
                                .enqueue(WishlistAddCallback(this, alertDialog))
                        }
                        // The filled icon is set before the server answers, in both the offline
                        // and the online path.
                        item.icon = ContextCompat.getDrawable(
                            requireContext(),
                            R.drawable.ic_favorite_black_24dp
                        )
                            ?.let { MenuUtils.tintDrawable(it, requireContext()) }
                    }
                    true
                } else {
                    super.onOptionsItemSelected(item)
                }
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * index is a position in the first wishlist's items as stored in preferences. Offline, the
     * item is removed and saved at once; online, the request is built from that stored item and
     * the list is refreshed only after the server agrees.
     */
    fun removeWishlistItem(index: Int) {
        val preferences = PreferenceManager.getDefaultSharedPreferences(requireContext())
        val existingWishlists = WishlistStore.loadWishlists(requireContext())
        if (preferences.getString("userAuth", null) == null) {
            // Not logged in, store offline
            existingWishlists[0].wishlistItems.removeAt(index)
            // Save wishlists
            val newJSON = Gson().toJson(existingWishlists)
            preferences.edit()
                .putString("wishlistsJSON", newJSON)
                .apply()
            // Update wishlist fragment
            findBooksFragment()?.loadWishlistItems()
            (activity as MainActivity).updateWishlistBadge()
            // No server transfer
            Toast.makeText(
                context,
                R.string.removed_from_wishlist,
                Toast.LENGTH_SHORT
            ).show()
        } else {
            // User is logged in, remove from wishlist on server
            val builder = AlertDialog.Builder(requireContext())
            builder.setView(R.layout.dialog_progress)
            val alertDialog = builder
                .setCancelable(false)
                .show()
            // The request key, data source and seller id come from the stored item, not from the
            // book on screen.
            val item = existingWishlists[0].wishlistItems[index]
            val wishlistRequest = WishlistRequest(item.bookId, item.dataSource, item.book.sellerId)
            val callback =
                object : Callback<WishlistResponse> {
                    override fun onResponse(
                        call: Call<WishlistResponse>,
                        response: Response<WishlistResponse>
                    ) {
                        if (response.isSuccessful) {
                            Log.d(TAG, "response successful")
                            // An empty body closes the dialog here, since returning skips the
                            // dismiss below.
                            val wishlistResponse = response.body() ?: return alertDialog.dismiss()
                            // On success the list is fetched again through BooksCallback rather
                            // than edited locally. This only happens while findBooksFragment still
                            // finds the list fragment.
                            if (!wishlistResponse.error) {
                                // Refresh wishlist
                                findBooksFragment()
                                    ?.let { f ->
                                        ApiClient.service.getWishlists()
                                            .enqueue(BooksCallback(f))
                                    }
                                Toast.makeText(
                                    context,
                                    R.string.removed_from_wishlist,
                                    Toast.LENGTH_SHORT
                                ).show()
                            } else {
                                // A flagged error shows the server's message and leaves the local
                                // list unchanged.
                                AlertDialog.Builder(requireContext())
                                    .setTitle(R.string.error)
                                    .setMessage(wishlistResponse.message)
                                    .setPositiveButton(android.R.string.ok, null)
                                    .show()
                            }
                        } else {
                            Log.d(TAG, "response unsuccessful")
                        }
                        // Closes the progress dialog after any response, successful or not.
                        alertDialog.dismiss()
                    }

                    override fun onFailure(call: Call<WishlistResponse>, t: Throwable) {
                        Log.e(TAG, "onFailure: call.request()=[${call.request()}]", t)
                        alertDialog.dismiss()
                    }
                }
            // The anonymous callback keeps references to this fragment and the dialog until the
            // call completes.
            ApiClient.service.removeFromWishlist(wishlistRequest)
                .enqueue(callback)
        }
    }
}
