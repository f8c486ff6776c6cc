/*
 * Builds the start screen: a time-of-day greeting, a search form with four text fields, horizontal
 * lists of recently viewed books and earlier searches, three seller sections and a badge for
 * locally stored seller media. HistoryStore reads the two history files as JSON; both history
 * adapters load them when they are constructed and again whenever the fragment is shown after
 * being hidden. onCreateView must run first, because it creates the binding that every other
 * method and both history adapters dereference with !!; onDestroyView sets it back to null.
 * onViewCreated then wires the listeners and adapters, builds autocomplete suggestions from the
 * search history and requests the sellers' favourite products. Tapping a book adds a
 * SearchResultsFragment on top of this one, passing the whole list as JSON.
 */
package de.lordenor.buchfreund

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import de.lordenor.buchfreund.model.Book
import de.lordenor.buchfreund.model.SearchHistory
import de.lordenor.buchfreund.model.WishlistItem
import app.callbacks.DispatchingCallback
import app.callbacks.ListenerAdapter
import app.ui.ApiClient
import app.ui.BookResultsFragment
import app.ui.SearchResultsFragment
import app.ui.EmptyTextWatcher
import app.ui.SearchEditorActionListener
import app.ui.SearchHistoryClickListener
import app.ui.StartSellerCallback
import app.ui.StartLayoutButtonListener
import app.ui.StartLayoutCallback
import app.ui.StartLayoutClickListener
import app.ui.StartLayoutClickListener2
import app.ui.StartLayoutClickListener3
import app.ui.LastSearchedClickListener
import app.ui.ActionClickListener2
import databinding.StartLayoutBinding
import databinding.ItemBookCardBinding
import databinding.ItemLastSearchedBinding
import runnables.FragmentRunnable
import tasks.FragmentTask
import java.io.File
import java.io.FileNotFoundException
import java.io.InputStreamReader
import java.text.NumberFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Currency
import java.util.Date
import java.util.Objects

/**
 * The binding is non-null only from onCreateView until onDestroyView. Nearly every method here,
 * and the constructors of both history adapters, use binding!!, so they throw a
 * NullPointerException outside that window.
 */
class StartLayoutFragment : Fragment() {

    /**
     * Reads the locally stored search and viewing history.
     */
    class HistoryStore {

        /**
         * Reads the search history from the app's files.
         *
         * @param context current context the app runs in
         * @return list of search history items, empty if the file does not exist
         */
        fun loadLastSearched(context: Context): ArrayList<SearchHistory> {
            // Only FileNotFoundException is caught. Other read errors and malformed JSON reach the
            // caller as exceptions.
            try {
                // use closes the stream even when reading throws. The whole file is read into
                // memory as UTF-8 text.
                val text = context.openFileInput("lastSearched").use {
                    InputStreamReader(it, Charsets.UTF_8).readText()
                }
                // The TypeToken carries the generic element type, which Gson cannot get from the
                // erased ArrayList class. For an empty file fromJson returns null, and the elvis
                // operator turns that into an empty list.
                return Gson()
                    .fromJson<ArrayList<SearchHistory>>(
                        text, object : TypeToken<ArrayList<SearchHistory>>(){}.type
                    ) ?: ArrayList()
            } catch (e: FileNotFoundException) {
                // Logs under the same literal that the companion's TAG holds.
                Log.w(
                    "StartLayoutFragment",
                    e.toString()
                )
            }
            // Reached only when the history file does not exist yet, for example before the first
            // search.
            return ArrayList()
        }

        /**
         * Reads the recently viewed books from the app's files.
         *
         * @param context current context the app runs in
         * @return list of book items, empty if the file does not exist
         */
        fun loadLastSeen(context: Context): ArrayList<Book> {
            // Same pattern as loadLastSearched, reading the "lastSeen" file and yielding Book
            // elements. Only a missing file gives an empty list; other read errors and malformed
            // JSON still throw.
            try {
                val text = context.openFileInput("lastSeen").use {
                    InputStreamReader(it, Charsets.UTF_8).readText()
                }
                return Gson()
                    .fromJson<ArrayList<Book>>(text, object : TypeToken<ArrayList<Book>>(){}.type)
                    ?: ArrayList()
            } catch (e: FileNotFoundException) {
                Log.w(
                    "StartLayoutFragment",
                    e.toString()
                )
            }
            return ArrayList()
        }
    }

    companion object {
        const val TAG = "StartLayoutFragment"

        /**
         * Shared instance of the HistoryStore class.
         * The "LastSeenAdapter" and "LastSearchedAdapter" inner classes use .loadLastSeen() and
         * .loadLastSearched() of it to retrieve the history items.
         */
        @JvmField
        val historyStore = HistoryStore()

        /**
         * Shows a progress dialog while the seller with the given id is requested.
         */
        @JvmStatic
        fun loadSellerWithDialog(
            fragment: StartLayoutFragment,
            sellerId: Int
        ) {
            // The dialog uses fragment.context, so the fragment must be attached. Because it is
            // not cancelable, neither back nor a tap outside closes it. The only reference to it
            // goes to StartSellerCallback.
            val dialog = AlertDialog.Builder(fragment.context)
                .setView(R.layout.dialog_progress)
                .setCancelable(false)
                .show()
            // enqueue only queues the request, so this method returns while the dialog is still on
            // screen.
            ApiClient.service.getSeller(sellerId).enqueue(StartSellerCallback(fragment, dialog))
        }
    }

    @JvmField
    var binding: StartLayoutBinding? = null
    /**
     * Armed states of the two clear buttons. No code in this class writes them;
     * updateLastSeenClear and updateLastSearchedClear leave them as they are.
     */
    var lastSeenPending = false
    var lastSearchedPending = false
    /**
     * Bound to the main looper, so anything posted to it runs on the UI thread, where views may be
     * touched.
     */
    val mainHandler = Handler(Looper.getMainLooper())
    /**
     * removeCallbacks matches by object identity. Each reset task therefore has to be this exact
     * instance, both when it is posted and when it is removed.
     */
    val lastSeenResetTask = FragmentRunnable(this, 3)
    val lastSearchedResetTask = FragmentTask(this, 2)
    /**
     * One formatter is shared by all book adapters, and each bind sets its currency just before
     * formatting. A formatted price is correct only if that assignment immediately precedes the
     * format call.
     */
    val currencyFormat: NumberFormat = NumberFormat.getCurrencyInstance()
    @JvmField
    var popupWindow: PopupWindow? = null

    /**
     * Registered in a property initializer, which runs while the fragment is constructed. The
     * Activity Result API rejects registration once the fragment has passed CREATED, so this
     * cannot move into a click handler.
     */
    @JvmField
    @Suppress("UNCHECKED_CAST")
    val sellerMenuLauncher: ActivityResultLauncher<Intent> =
        // Refreshes the home badge of the bottom navigation together with the one on this page.
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(),
            ListenerAdapter(this, 4) as ActivityResultCallback<ActivityResult>
        )

    /** Barcode scans (BarcodeCaptureActivity); the result starts an ISBN search. */
    @JvmField
    @Suppress("UNCHECKED_CAST")
    val scanLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(),
            DispatchingCallback(this, 5) as ActivityResultCallback<ActivityResult>
        )

    /**
     * Only RESULT_OK leads to onLoginSuccess. A cancelled or failed login returns without any
     * change.
     */
    @JvmField
    val loginLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result: ActivityResult ->
            if (result.resultCode == Activity.RESULT_OK) {
                onLoginSuccess()
            }
        }

    /**
     * Disarms the button that clears the search history: shows its idle "clear" label again. The
     * pending flag is left to the caller (the click listener toggles it, the reset task clears it).
     */
    fun updateLastSearchedClear() {
        // The timer removal happens before the binding check, so it runs even when no view exists.

        // remove previous timer
        mainHandler.removeCallbacks(lastSearchedResetTask)

        // Without a view, only the timer removal above takes effect. The label and width stay
        // untouched until a view exists again.
        if (binding == null) return
        binding!!.buttonClearLastSearched.setText(R.string.clear_indicator)
        // Converts 24 dp to pixels for the current display. At a density of 2.0 this gives 48 px,
        // and toInt truncates any fraction.
        val width = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            24f,
            resources.displayMetrics
        ).toInt()
        // The width is set in place on the existing LayoutParams. Without requestLayout the button
        // would not be measured again and would keep its old width.
        binding!!.buttonClearLastSearched.layoutParams.width = width
        binding!!.buttonClearLastSearched.requestLayout()
    }

    /**
     * Disarms the button that clears the recently viewed items: shows its idle "clear" label
     * again. The pending flag is left to the caller, as in updateLastSearchedClear.
     */
    fun updateLastSeenClear() {
        // As in updateLastSearchedClear, the timer is removed even without a view.

        // remove previous timer
        mainHandler.removeCallbacks(lastSeenResetTask)

        // Same early return as in updateLastSearchedClear: without a view only the timer has been
        // removed.
        if (binding == null) return
        // Restores the idle label and a fixed width of 24 dp in pixels, then requests a new layout
        // so that the changed width takes effect.
        binding!!.buttonClearLastSeen.setText(R.string.clear_indicator)
        val width = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            24f,
            resources.displayMetrics
        ).toInt()
        binding!!.buttonClearLastSeen.layoutParams.width = width
        binding!!.buttonClearLastSeen.requestLayout()
    }

    /**
     * Called from loginLauncher after a successful login. updateGreeting runs first so that the
     * greeting and the account button reflect the stored username and auth state.
     */
    fun onLoginSuccess() {
        updateGreeting()

        // Collect the items of all local wishlists and hand them to the activity
        val allWishlists = BookResultsFragment.WishlistStore.loadWishlists(requireContext())
        // Flattens every wishlist into a single list, keeping duplicates. Two wishlists with 3 and
        // 2 items give 5 items.
        val allItems = ArrayList<WishlistItem>()
        for (w in allWishlists) {
            allItems.addAll(w.wishlistItems)
        }
        (activity as MainActivity).syncWishlists(allItems)

        // Mark the cart as changed
        PreferenceManager.getDefaultSharedPreferences(
            requireContext()
        ).edit()
            .putBoolean("cartHasChanged", true)
            .apply()

        (activity as MainActivity).refreshCart()

        // Shown last, after the wishlist sync and the cart refresh have been triggered.
        Toast.makeText(context, R.string.logged_in, Toast.LENGTH_SHORT).show()
    }

    /**
     * Counts the photos and videos stored locally for the currently selected seller.
     * If more than 0 items are found, the badge becomes visible.
     */
    fun updateOfflineBadge() {
        // The selected seller is stored as a string id in the default shared preferences.
        val sharedPref = PreferenceManager.getDefaultSharedPreferences(requireContext())
        val sellerId = sharedPref.getString("sellerId", null)
        // With no seller selected there is nothing to count, so the badge is hidden.
        if (sellerId == null) {
            binding!!.textViewBadge.visibility = View.GONE
            return
        }

        // list() returns null when the directory does not exist, which counts as 0. It also counts
        // subdirectories. For example, 3 files under filesDir/<id> and none under videos/<id> give
        // 3, so the badge shows.
        val numberOfImages = File(context?.filesDir, sellerId).list()?.size ?: 0
        val numberOfVideos = File(context?.filesDir, "videos/$sellerId").list()?.size ?: 0
        if (numberOfImages + numberOfVideos > 0) {
            binding!!.textViewBadge.visibility = View.VISIBLE
        } else {
            binding!!.textViewBadge.visibility = View.GONE
        }
    }

    /**
     * Updates the greeting text (with name) for the time of day, the highlight of the Account button
     * for a logged-in user and the visibility of the seller menu button.
     */
    fun updateGreeting() {
        // Reads the stored username for the greeting, the auth entry for the account button and
        // the seller flag for the seller menu button.
        val sharedPref = PreferenceManager.getDefaultSharedPreferences(
            requireContext()
        )
        val user = sharedPref.getString("username", null)
        val cal = Calendar.getInstance()
        cal.time = Date()
        // Every hour from 0 to 23 falls into one branch: 5–11 is morning, 12–18 is afternoon, and
        // both 19–23 and 0–4 use the evening text. At 03:00 the evening greeting is shown. Without
        // a username, the variant without a name is used.
        when (cal[Calendar.HOUR_OF_DAY]) {
            in 5..11 ->                 binding!!.textViewWelcome.text = if (user != null) getString(
                R.string.good_morning_user,
                user
            ) else getString(R.string.good_morning)
            in 12..18 -> binding!!.textViewWelcome.text =
                if (user != null) getString(
                    R.string.good_afternoon_user,
                    user
                ) else getString(R.string.good_afternoon)
            in 19..23 -> binding!!.textViewWelcome.text =
                if (user != null) getString(
                    R.string.good_evening_user,
                    user
                ) else getString(R.string.good_evening)
            in 0..4 -> binding!!.textViewWelcome.text = if (user != null) getString(
                R.string.good_evening_user,
                user
            ) else getString(R.string.good_evening)
        }
        // Logged-in state depends only on an auth entry being present, not on the username read
        // above.
        val isLoggedIn = sharedPref.getString("userAuth", null) != null
        val primaryColor = ContextCompat.getColor(
            requireContext(),
            R.color.colorPrimary
        )
        (binding!!.imageButtonAccount.background as? GradientDrawable)?.setColor(if (isLoggedIn) primaryColor else 0)
        // Logged in: filled with the primary colour, icon in white. Logged out: fill 0 (fully
        // transparent), icon in the primary colour. If the background is not a GradientDrawable,
        // the safe cast skips the fill, but the icon is still tinted.
        binding!!.imageButtonAccount.setColorFilter(if (isLoggedIn) Color.WHITE else primaryColor)
        val hasSellerAccount = sharedPref.getBoolean("hasActiveSellerAccount", false)
        // The seller menu button appears only when the hasActiveSellerAccount flag is true; a
        // missing entry counts as false.
        binding!!.imageButtonSellerMenu.visibility = if (!hasSellerAccount) View.GONE else View.VISIBLE
    }

    /**
     * Shows the recently viewed books from the "lastSeen" file. The constructor reads binding!!,
     * so it can only be created after onCreateView.
     */
    inner class LastSeenAdapter : RecyclerView.Adapter<LastSeenAdapter.LastSeenViewHolder>() {

        override fun getItemCount(): Int {
            return lastSeenBooks.size
        }

        /**
         * Declared without an initializer and assigned in the init block at the end of the class.
         * It is replaced as a whole by reloadFromDisk rather than edited.
         */
        var lastSeenBooks: ArrayList<Book>

        inner class LastSeenViewHolder(val viewBinding: ItemBookCardBinding) :
            RecyclerView.ViewHolder(viewBinding.root),
            View.OnClickListener {

            init {
                // Non-recyclable holders are not reused for other positions, so a late image load
                // cannot land on another book's card.
                setIsRecyclable(false)
                viewBinding.root.setOnClickListener(this)
            }

            // The whole list is serialised, not just the tapped book. POSITION indexes into that
            // JSON list, so both must come from the same list.
            override fun onClick(v: View) {
                val position = adapterPosition
                // adapterPosition is NO_POSITION while the item is being removed or laid out
                // again. Such a tap is ignored.
                if (position == RecyclerView.NO_POSITION) return
                val detailFragment: Fragment = SearchResultsFragment()
                val args = Bundle()
                args.putString("BOOKS_JSON", Gson().toJson(lastSeenBooks))
                args.putInt("POSITION", position)
                args.putInt("sourceIndex", 0)
                args.putString(
                    "title",
                    getString(R.string.last_seen)
                )
                detailFragment.arguments = args

                val fragmentManager = parentFragmentManager
                val transaction = fragmentManager.beginTransaction()
                // add rather than replace keeps this fragment's view alive under the detail
                // fragment. The back stack entry lets back remove the detail fragment again.
                transaction.add(
                    R.id.frame_start,
                    detailFragment
                )
                transaction.addToBackStack(null)
                transaction.commit()
                // The host activity must be MainActivity; otherwise the cast throws a
                // ClassCastException.
                val actionBar = (context as MainActivity).supportActionBar
                actionBar?.setTitle(R.string.last_seen)
            }
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): LastSeenViewHolder {
            val viewBinding = ItemBookCardBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
            return LastSeenViewHolder(viewBinding)
        }

        override fun onBindViewHolder(
            holder: LastSeenViewHolder,
            position: Int
        ) {
            // The image is cleared first, so a card never shows an earlier image while the new one
            // is loading or missing.
            holder.viewBinding.imageViewBook.setImageDrawable(null)
            val book = lastSeenBooks[position]
            // isAdded guards requireContext, which throws when the fragment is detached. In that
            // case no image is loaded, but the scale type is still set.
            if (book.image) {
                if (isAdded()) {
                    Glide.with(requireContext())
                        .load(book.buildImageUrl(1))
                        .into(holder.viewBinding.imageViewBook)
                }
                holder.viewBinding.imageViewBook.setScaleType(ImageView.ScaleType.FIT_CENTER)
            } else {
                holder.viewBinding.imageViewBook.setImageResource(R.drawable.ic_photo_grey_24dp)
                holder.viewBinding.imageViewBook.setScaleType(ImageView.ScaleType.CENTER)
            }
            holder.viewBinding.textViewTitle.setText(book.title)
            // For source 1 the single author string is shown; for source 2 the author names are
            // joined, such as "A, B". Any other source leaves the author text as the layout or a
            // previous bind set it.
            when (book.dataSource) {
                1 -> holder.viewBinding.textViewAuthor.setText(book.author)
                2 -> holder.viewBinding.textViewAuthor.text =
                    book.arrAuthors?.joinToString(", ") { it.name }
            }
            // Currency.getInstance expects an ISO 4217 code and throws IllegalArgumentException
            // for an unknown one.
            currencyFormat.currency =
                Currency.getInstance(book.currency)
            val priceStr: String = currencyFormat.format(book.price)
            // With a discount, the text becomes the regular price struck through in the secondary
            // colour, a space, then the discount price in the discount colour. Price 12 and
            // discount 9 in EUR give roughly "€12.00 €9.00", with the first amount struck; the
            // exact format follows the device locale.
            if (book.discountPrice != null) {
                val combinedText = SpannableStringBuilder()
                val strikethroughPriceSpan = SpannableString(priceStr)
                strikethroughPriceSpan.setSpan(
                    StrikethroughSpan(),
                    0,
                    strikethroughPriceSpan.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                strikethroughPriceSpan.setSpan(
                    ForegroundColorSpan(
                        ContextCompat.getColor(
                            requireContext(),
                            R.color.colorTextSecondary
                        )
                    ),
                    0,
                    strikethroughPriceSpan.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                combinedText.append(strikethroughPriceSpan)
                combinedText.append(" ")
                combinedText.append(
                    currencyFormat.format(book.discountPrice!!),
                    ForegroundColorSpan(
                        ContextCompat.getColor(
                            requireContext(),
                            R.color.colorDiscount
                        )
                    ),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                holder.viewBinding.textViewPrice.setText(combinedText)
            } else {
                holder.viewBinding.textViewPrice.setText(priceStr)
            }
            // INVISIBLE keeps the indicator's space in the layout, so cards of both sources keep
            // the same size.
            holder.viewBinding.newUsedIndicator.visibility = if (book.dataSource == 2) View.VISIBLE else View.INVISIBLE
        }

        /**
         * Overwrites adapter data with updated json file that was saved to local storage. Also hides the "last seen" heading if there are no items.
         */
        fun reloadFromDisk() {
            // Reads the file again and replaces the whole list. notifyDataSetChanged then rebinds
            // every visible card.
            lastSeenBooks = historyStore.loadLastSeen(requireContext())
            notifyDataSetChanged()
            binding!!.layoutLastSeen.visibility = if (lastSeenBooks.isEmpty()) View.GONE else View.VISIBLE
        }

        init {
            // The local list shadows the property, so the heading's visibility is set before the
            // property is assigned.
            val lastSeenBooks = historyStore.loadLastSeen(requireContext())
            binding!!.layoutLastSeen.visibility = if (lastSeenBooks.isEmpty()) View.GONE else View.VISIBLE
            this.lastSeenBooks = lastSeenBooks
        }
    }

    /**
     * Shows earlier searches as coloured chips built from each SearchHistory's fields. Like
     * LastSeenAdapter, it reads binding!! in its constructor.
     */
    inner class LastSearchedAdapter : RecyclerView.Adapter<LastSearchedAdapter.LastSearchedViewHolder>() {

        var lastSearchedHistory: ArrayList<SearchHistory>
        /**
         * The two pair lists are ordered differently: seller pairs are (id, name), country pairs
         * are (name, id). onBindViewHolder looks up each list with the matching component.
         */
        val sellerFilterItems: ArrayList<Pair<String, String>> = ArrayList()
        val countryFilterItems: ArrayList<Pair<String, String>> = ArrayList()

        inner class LastSearchedViewHolder(
            val viewBinding: ItemLastSearchedBinding
        ) :
            RecyclerView.ViewHolder(viewBinding.root) {
            init {
                // The click handler receives the holder, this adapter and the fragment, so it can
                // read the tapped position and data itself.
                itemView.setOnClickListener(
                    SearchHistoryClickListener(this, this@LastSearchedAdapter, this@StartLayoutFragment)
                )
            }
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): LastSearchedViewHolder {
            // The root of item_last_searched must be a TextView. The cast throws otherwise, and
            // the same view serves as both the binding root and its text field.
            val v = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_last_searched, parent, false)
            Objects.requireNonNull(v, "rootView")
            val viewBinding = ItemLastSearchedBinding(
                v as TextView,
                v
            )
            return LastSearchedViewHolder(viewBinding)
        }

        override fun onBindViewHolder(
            holder: LastSearchedViewHolder,
            position: Int
        ) {
            val searchHistory = lastSearchedHistory[position]
            // mutate(): the chips share one drawable state from the resource; each gets its own colours
            val drawable = holder.itemView.background?.mutate() as? GradientDrawable
            // Fill colour shows whether the search found anything (total != 0). Stroke colour
            // shows the source: 1 uses the primary colour, any other source uses the "new" colour.
            drawable?.setColor(
                ContextCompat.getColor(
                    requireContext(),
                    if (searchHistory.total != 0) R.color.colorLastSearchedResults else R.color.colorLastSearchedNoResults
                )
            )
            // Converts a 1 dp stroke to pixels, for example 2 px at a density of 2.0.
            val strokeWidth = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                1f,
                resources.displayMetrics
            ).toInt()
            drawable?.setStroke(
                strokeWidth,
                ContextCompat.getColor(
                    requireContext(),
                    if (searchHistory.dataSource == 1) R.color.colorPrimary else R.color.colorNew
                )
            )
            // Each map entry becomes text from the string resource "last_seen_<key>".
            // getIdentifier returns 0 for a missing name, and getString(0) then throws. category
            // entries yield null and are dropped. The four flag keys use the text alone, and any
            // other key is formatted with its value. For example, {title="Faust", signed=true}
            // gives "<title text with Faust>, <signed text>", joined with ", " in the map's order.
            val description = sequence {
                for (entry in searchHistory.toMap()) {
                    val resId = resources.getIdentifier(
                        "last_seen_" + entry.key,
                        "string",
                        context?.packageName
                    )
                    yield(
                        when (entry.key) {
                            "category" -> null
                            "first_edition",
                            "signed",
                            "dust_jacket",
                            "with_picture" -> getString(resId)

                            "country" -> getString(
                                resId,
                                countryFilterItems.find { it.second == (entry.value as Int).toString() }?.first
                            )

                            "seller_id" -> getString(
                                resId,
                                sellerFilterItems.find { it.first == (entry.value as Int).toString() }?.second
                            )

                            else -> getString(resId, entry.value)
                        }
                    )
                }
            }
                .filterNotNull()
                .joinToString()

            holder.viewBinding.textView.text = description
        }

        override fun getItemCount(): Int {
            return lastSearchedHistory.size
        }

        /**
         * Overwrites adapter data with updated json file that was saved to local storage. Also hides the "last searched" heading if there are no items.
         */
        fun reloadFromDisk() {
            // Same refresh as LastSeenAdapter.reloadFromDisk, for the "lastSearched" file. The
            // seller and country lookup lists are not rebuilt here.
            lastSearchedHistory = historyStore.loadLastSearched(requireContext())
            notifyDataSetChanged()
            binding!!.layoutLastSearched.visibility = if (lastSearchedHistory.isEmpty()) View.GONE else View.VISIBLE
        }

        init {
            // As in LastSeenAdapter, the local list is used to set the heading's visibility before
            // it is assigned to the property.
            val lastSearchedHistory = historyStore.loadLastSearched(requireContext())
            binding!!.layoutLastSearched.visibility =
                if (lastSearchedHistory.isEmpty()) View.GONE else View.VISIBLE
            this.lastSearchedHistory = lastSearchedHistory

            val sharedPref = PreferenceManager.getDefaultSharedPreferences(requireContext())

            // The stored seller list is a JSON array of arrays, each holding an id at index 0 and
            // a name at index 1. Without this entry, only the "all sellers" pair exists.
            val sellers = sharedPref.getString("sellerListJSON", null)
                ?.run { Gson().fromJson(this, JsonArray::class.java) }

            sellerFilterItems.apply {
                add(Pair("0", getString(R.string.all_sellers))) //ID 0 means no specific seller
                sellers?.forEach {
                    val item = it.asJsonArray
                    add(Pair(item.get(0).asString, item.get(1).asString))
                }
            }

            // The stored countries are a JSON object mapping each country name to its id. Without
            // this entry, only the "all countries" pair exists.
            val countries = sharedPref.getString("availableSearchCountriesJSON", null)
                ?.run { Gson().fromJson(this, JsonObject::class.java) }

            countryFilterItems.apply {
                add(Pair(getString(R.string.all_countries), "0")) //ID 0 means no specific country
                countries?.entrySet()?.forEach {
                    add(Pair(it.key, it.value.asString))
                }
            }
        }
    }

    /**
     * Data for one seller section. The title is passed on as the detail screen's title and action
     * bar title, and books backs the adapter.
     */
    class SellerSection(val index: Int, val title: String, val books: List<Book>)

    /**
     * Binds book cards the same way LastSeenAdapter does. The list comes from the section and is
     * fixed when the adapter is created, since there is no reload method.
     */
    inner class SellerBooksAdapter(val section: SellerSection) :
        RecyclerView.Adapter<SellerBooksAdapter.BookViewHolder>() {

        inner class BookViewHolder(val viewBinding: ItemBookCardBinding) :
            RecyclerView.ViewHolder(viewBinding.root),
            View.OnClickListener {

            init {
                setIsRecyclable(false)
                viewBinding.root.setOnClickListener(this)
            }

            /**
             * Same navigation as in LastSeenAdapter, but the section's books and title are passed
             * to the detail fragment.
             */
            override fun onClick(v: View) {
                val pos = adapterPosition
                if (pos == RecyclerView.NO_POSITION) return
                val detailFragment: Fragment = SearchResultsFragment()
                val args = Bundle()
                args.putString("BOOKS_JSON", Gson().toJson(section.books))
                args.putInt("POSITION", pos)
                args.putInt("sourceIndex", 0)
                args.putString("title", section.title)
                detailFragment.arguments = args
                val fragmentManager = parentFragmentManager
                val transaction = fragmentManager.beginTransaction()
                transaction.add(R.id.frame_start, detailFragment)
                transaction.addToBackStack(null)
                transaction.commit()
                (context as MainActivity).supportActionBar?.setTitle(section.title)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BookViewHolder {
            val vb = ItemBookCardBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return BookViewHolder(vb)
        }

        override fun onBindViewHolder(holder: BookViewHolder, position: Int) {
            holder.viewBinding.imageViewBook.setImageDrawable(null)
            val book = section.books[position]

            if (book.image) {
                if (isAdded()) {
                    Glide.with(requireContext())
                        .load(book.buildImageUrl(1))
                        .into(holder.viewBinding.imageViewBook)
                }
                holder.viewBinding.imageViewBook.setScaleType(ImageView.ScaleType.FIT_CENTER)
            } else {
                holder.viewBinding.imageViewBook.setImageResource(R.drawable.ic_photo_grey_24dp)
                holder.viewBinding.imageViewBook.setScaleType(ImageView.ScaleType.CENTER)
            }

            holder.viewBinding.textViewTitle.setText(book.title)

            when (book.dataSource) {
                1 -> holder.viewBinding.textViewAuthor.setText(book.author)
                2 -> holder.viewBinding.textViewAuthor.text =
                    book.arrAuthors?.joinToString(", ") { it.name }
            }

            // Uses the shared formatter as well: the currency must be set on it right before each
            // format call.
            currencyFormat.currency = Currency.getInstance(book.currency)
            val priceStr: String = currencyFormat.format(book.price)

            if (book.discountPrice != null) {
                val combinedText = SpannableStringBuilder()
                val strikethroughPriceSpan = SpannableString(priceStr)
                strikethroughPriceSpan.setSpan(
                    StrikethroughSpan(),
                    0,
                    strikethroughPriceSpan.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                strikethroughPriceSpan.setSpan(
                    ForegroundColorSpan(
                        ContextCompat.getColor(
                            requireContext(),
                            R.color.colorTextSecondary
                        )
                    ),
                    0,
                    strikethroughPriceSpan.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                combinedText.append(strikethroughPriceSpan)
                combinedText.append(" ")
                combinedText.append(
                    currencyFormat.format(book.discountPrice!!),
                    ForegroundColorSpan(
                        ContextCompat.getColor(
                            requireContext(),
                            R.color.colorDiscount
                        )
                    ),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                holder.viewBinding.textViewPrice.setText(combinedText)
            } else {
                holder.viewBinding.textViewPrice.setText(priceStr)
            }

            holder.viewBinding.newUsedIndicator.visibility = if (book.dataSource == 2) View.VISIBLE else View.INVISIBLE
        }

        override fun getItemCount(): Int {
            return section.books.size
        }
    }

    /**
     * The binding is put together by hand from the inflated layout. The arguments must follow the
     * order of StartLayoutBinding's parameters, and the root must be a ScrollView.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val root = inflater.inflate(R.layout.fragment_start_layout, container, false)

        // Looks up a view of the layout and fails with its resource name if it is missing
        fun <T : View> requireChild(id: Int): T =
            ViewBindings.findChildViewById<T>(root, id)
                ?: throw NullPointerException(
                    "Missing required view with ID: " + root.resources.getResourceName(id)
                )

        // the views checked inside the "also" blocks are only required to be present
        this.binding = StartLayoutBinding(
            root as ScrollView,
            requireChild<ImageButton>(R.id.button_clear_author),
            requireChild<ImageButton>(R.id.button_clear_fulltext),
            requireChild<ImageButton>(R.id.button_clear_isbn),
            requireChild<Button>(R.id.button_clear_last_searched),
            requireChild<Button>(R.id.button_clear_last_seen),
            requireChild<ImageButton>(R.id.button_clear_title),
            requireChild<Button>(R.id.button_search),
            requireChild<ImageButton>(R.id.imageButton_account),
            requireChild<ImageButton>(R.id.imageButton_barcode),
            requireChild<ImageButton>(R.id.imageButton_info),
            requireChild<ImageButton>(R.id.imageButton_seller1),
            requireChild<ImageButton>(R.id.imageButton_seller2),
            requireChild<ImageButton>(R.id.imageButton_seller3),
            requireChild<ImageButton>(R.id.imageButton_seller_menu)
                .also { requireChild<ImageView>(R.id.imageView) },
            requireChild<ConstraintLayout>(R.id.layout_last_searched),
            requireChild<ConstraintLayout>(R.id.layout_last_seen)
                .also {
                    requireChild<ConstraintLayout>(R.id.layout_search)
                    requireChild<RadioButton>(R.id.radioButton_new)
                    requireChild<RadioButton>(R.id.radioButton_used)
                },
            requireChild<RadioGroup>(R.id.radioGroup_data_source),
            requireChild<RecyclerView>(R.id.recyclerView_seller1),
            requireChild<RecyclerView>(R.id.recyclerView_seller2),
            requireChild<RecyclerView>(R.id.recyclerView_seller3),
            requireChild<RecyclerView>(R.id.recyclerview_last_searched),
            requireChild<RecyclerView>(R.id.recyclerview_last_seen),
            requireChild<AutoCompleteTextView>(R.id.textView_author),
            requireChild<TextView>(R.id.textView_badge),
            requireChild<AutoCompleteTextView>(R.id.textView_fulltext),
            requireChild<AutoCompleteTextView>(R.id.textView_isbn)
                .also {
                    requireChild<TextView>(R.id.textView_landingpage_title)
                    requireChild<TextView>(R.id.textView_last_searched)
                    requireChild<TextView>(R.id.textView_last_seen)
                },
            requireChild<TextView>(R.id.textView_seller1),
            requireChild<TextView>(R.id.textView_seller2),
            requireChild<TextView>(R.id.textView_seller3)
                .also { requireChild<TextView>(R.id.textView_start_title) },
            requireChild<AutoCompleteTextView>(R.id.textView_title),
            requireChild<TextView>(R.id.textView_welcome)
        )
        // The same root is held by the binding until onDestroyView.
        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // After this, the fragment keeps no reference to the destroyed views. Any later binding!!
        // throws until onCreateView runs again.
        binding = null
    }

    /**
     * Runs when a fragment transaction hides or shows this fragment, not when another fragment is
     * added on top. Both adapters must already be attached, which onViewCreated guarantees.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            // Refreshes the greeting for the current hour and login state, then reloads both
            // history files so entries written while hidden show up.
            updateGreeting()
            (binding!!.recyclerviewLastSeen.adapter as LastSeenAdapter).reloadFromDisk()
            (binding!!.recyclerviewLastSearched.adapter as LastSearchedAdapter).reloadFromDisk()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // binding is already set because onCreateView has run. The greeting comes first so the
        // header is filled before the listeners are wired.
        updateGreeting()

        binding!!.imageButtonAccount.setOnClickListener(StartLayoutClickListener3(this, 0))
        binding!!.imageButtonSellerMenu.setOnClickListener(StartLayoutButtonListener(this, 0))

        updateOfflineBadge()

        // One editor action listener serves all four text fields.
        val searchActionListener: TextView.OnEditorActionListener =
            SearchEditorActionListener(this, view)

        // Search history for the autocomplete suggestions
        val searches = historyStore.loadLastSearched(requireContext())

        // AUTHOR TEXT INPUT FIELD
        binding!!.textViewAuthor.addTextChangedListener(
            object : EmptyTextWatcher() {
                override fun afterTextChanged(s: Editable) {
                    binding!!.buttonClearAuthor.visibility =
                        if (s.isEmpty()) View.GONE else View.VISIBLE
                }
            })
        binding!!.textViewAuthor.setOnEditorActionListener(searchActionListener)
        binding!!.textViewAuthor.setAdapter(
            ArrayAdapter(
                requireContext(),
                android.R.layout.simple_dropdown_item_1line,
                searches
                    .mapNotNull { it.author }
                    .filter { it.isNotEmpty() }
                    .distinct())
        )
        binding!!.buttonClearAuthor.setOnClickListener(StartLayoutClickListener(this, 0))

        // TITLE TEXT INPUT FIELD
        binding!!.textViewTitle.addTextChangedListener(
            object : EmptyTextWatcher() {
                override fun afterTextChanged(s: Editable) {
                    binding!!.buttonClearTitle.visibility =
                        if (s.isEmpty()) View.GONE else View.VISIBLE
                }
            })
        binding!!.textViewTitle.setOnEditorActionListener(searchActionListener)
        binding!!.textViewTitle.setAdapter(
            ArrayAdapter(
                requireContext(),
                android.R.layout.simple_dropdown_item_1line,
                searches
                    .mapNotNull { it.title }
                    .filter { it.isNotEmpty() }
                    .distinct())
        )
        binding!!.buttonClearTitle.setOnClickListener(StartLayoutClickListener3(this, 1))

        // ISBN TEXT INPUT FIELD
        binding!!.textViewIsbn.addTextChangedListener(
            object : EmptyTextWatcher() {
                override fun afterTextChanged(s: Editable) {
                    binding!!.buttonClearIsbn.visibility = if (s.isEmpty()) View.GONE else View.VISIBLE
                }
            })
        binding!!.textViewIsbn.setOnEditorActionListener(searchActionListener)
        binding!!.textViewIsbn.setAdapter(
            ArrayAdapter(
                requireContext(),
                android.R.layout.simple_dropdown_item_1line,
                searches
                    .mapNotNull { it.isbn }
                    .filter { it.isNotEmpty() }
                    .distinct())
        )
        binding!!.buttonClearIsbn.setOnClickListener(LastSearchedClickListener(this, 1))

        // FULLTEXT INPUT FIELD
        binding!!.textViewFulltext.addTextChangedListener(
            object : EmptyTextWatcher() {
                override fun afterTextChanged(s: Editable) {
                    binding!!.buttonClearFulltext.visibility = if (s.isEmpty()) View.GONE else View.VISIBLE
                }
            })
        binding!!.textViewFulltext.setOnEditorActionListener(searchActionListener)
        binding!!.textViewFulltext.setAdapter(
            ArrayAdapter(
                requireContext(),
                android.R.layout.simple_dropdown_item_1line,
                searches
                    .mapNotNull { it.search_term }
                    .filter { it.isNotEmpty() }
                    .distinct())
        )
        binding!!.buttonClearFulltext.setOnClickListener(StartLayoutClickListener2(this, 1))

        // BARCODE AND SEARCH BUTTONS
        binding!!.imageButtonBarcode.setOnClickListener(
            StartLayoutButtonListener(this, 1))
        binding!!.buttonSearch.setOnClickListener(ActionClickListener2(this, view, 2))

        // RECENTLY VIEWED ITEMS
        binding!!.recyclerviewLastSeen.layoutManager = LinearLayoutManager(
            context, RecyclerView.HORIZONTAL, false
        )
        // Created only after the layout manager is set. Its constructor uses binding to hide or
        // show the "last seen" heading.
        binding!!.recyclerviewLastSeen.adapter = LastSeenAdapter()
        binding!!.buttonClearLastSeen.setOnClickListener(StartLayoutClickListener(this, 1))

        // SEARCH HISTORY
        binding!!.recyclerviewLastSearched.layoutManager = GridLayoutManager(
            context, 2, RecyclerView.HORIZONTAL, false
        )
        binding!!.recyclerviewLastSearched.adapter = LastSearchedAdapter()
        binding!!.buttonClearLastSearched.setOnClickListener(LastSearchedClickListener(this, 0))

        // INFO BUTTON
        binding!!.imageButtonInfo.setOnClickListener(StartLayoutClickListener2(this, 0))

        // Requested each time the view is created. The response goes to StartLayoutCallback, which
        // holds this fragment.
        ApiClient.service
            .getSellerFavoriteProducts().enqueue(StartLayoutCallback(this))
    }
}
