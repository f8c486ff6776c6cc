/*
 * Shows a scrolling list of books inside a parent fragment, in one of two modes. In search mode
 * the parent must be a SearchResultsFragment: this fragment shares its books list and result
 * count, rebuilds the Search from the parent's JSON, and fetches pages with ApiClient. Binding the
 * last row triggers the next page. In wishlist mode the parent is a BookResultsFragment, and
 * stored wishlists are shown as sections of a WishlistAdapterImpl. currentPage, currentCall,
 * reachedEnd and lastRequestFailed carry the paging state between the network callbacks and
 * onBindViewHolder.
 */
package de.lordenor.buchfreund

import android.content.Context
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.gson.Gson
import de.lordenor.buchfreund.R
import de.lordenor.buchfreund.model.Book
import de.lordenor.buchfreund.model.Search
import de.lordenor.buchfreund.model.SearchResponse
import de.lordenor.buchfreund.model.Wishlist
import java.text.NumberFormat
import java.util.Currency
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import app.ui.ApiClient
import app.ui.BookResultsFragment
import app.ui.SearchResultsFragment
import app.ui.WishlistItemClickListener
import app.ui.WishlistLongClickListener
import databinding.FragmentBooksBinding
import databinding.ItemBookBinding
import app.upload.SellerSearchHostFragment
import z7.AdapterConfig
import z7.WishlistAdapterBase
import z7.WishlistAdapterImpl

class BooksFragment : Fragment() {

    companion object {
        const val DEFAULT_VALUE = 0
    }

    /**
     * The host implements this. onPageRequested(position) is called after a book's details have
     * been copied into the shared list, and with 0 when a first page holds exactly one book.
     */
    interface BooksCallback {
        fun onPageRequested(position: Int)
        fun onBookClick(book: Book)
    }

    /**
     * Non-null only between onCreateView and onDestroyView. Network callbacks go through
     * _binding?. so that a response arriving after the view is gone leaves the UI alone.
     */
    private var _binding: FragmentBooksBinding? = null
    /**
     * Throws if read outside the view's lifetime. It is fine in lifecycle methods and in adapter
     * binding, but not in callbacks that may outlive the view.
     */
    val binding: FragmentBooksBinding
        get() = _binding!!

    /**
     * Must be assigned before an openBook response or a one-book first page arrives, or the
     * lateinit access throws.
     */
    lateinit var callback: BooksCallback

    /**
     * The cast throws unless the parent is a SearchResultsFragment. The list is resolved once, on
     * first access.
     */
    private val books: ArrayList<Book> by lazy {
        (parentFragment as SearchResultsFragment).books
    }

    /**
     * Chooses the search endpoint and the paging rules. The value 2 also switches detail lookups
     * to orderNumber. The cast throws for any other parent type.
     */
    private val dataSource: Int by lazy {
        (parentFragment as SearchResultsFragment).dataSource
    }

    /**
     * Uses a safe cast, so any other parent gives false. When true, no page is fetched at creation
     * and no paging happens on bind.
     */
    private val hasCachedResults: Boolean by lazy {
        (parentFragment as? SearchResultsFragment)?.booksJsonProvided ?: false
    }

    /**
     * Decides the adapter, whether search results load at all, and whether rows get a long-click
     * listener.
     */
    private val isWishlistMode: Boolean by lazy {
        parentFragment is BookResultsFragment
    }

    /**
     * Held by the fragment rather than the view, so it survives view recreation. loadWishlistItems
     * empties it before refilling.
     */
    private val wishlistAdapter: WishlistAdapterImpl by lazy {
        WishlistAdapterImpl()
    }

    /**
     * One-based page index sent with each search. onBindViewHolder increments it before calling
     * loadSearchResults, and it is saved across recreation.
     */
    var currentPage = 1
    /**
     * Keeps the "no more results" toast to a single showing.
     */
    private var reachedEnd = false
    private var lastRequestFailed = false
    /**
     * Non-null while a search page is in flight. onBindViewHolder checks it so that rebinding the
     * last row cannot start a second request.
     */
    private var currentCall: Call<*>? = null

    /**
     * Shared by every row, and its currency is overwritten on each bind. Every formatting call
     * must therefore set the currency first.
     */
    private val priceFormat = NumberFormat.getCurrencyInstance()

    // region Lifecycle

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The counter is only restored when the parent still holds the loaded books, so the next
        // page number matches what is already in the list.
        if (savedInstanceState != null && (parentFragment as? SearchResultsFragment)?.hasResults() == true) {
            // Restores the page counter so paging resumes after recreation. A parent without the
            // loaded books gets them again from the first page.
            currentPage = savedInstanceState.getInt("currentPage")
        }

        // onCreate runs once per fragment instance, so view recreation alone does not refetch the
        // first page.
        if (!(hasCachedResults || isWishlistMode)) {
            loadSearchResults()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentBooksBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Cancelling here rather than in onDestroyView means a page that is loading while only the
     * view is recreated still lands in books.
     */
    override fun onDestroy() {
        super.onDestroy()
        currentCall?.cancel()
        currentCall = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // After this, callbacks see a null _binding and skip their view updates.
        _binding = null
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("currentPage", currentPage)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.booksRecycler.layoutManager = LinearLayoutManager(context)
        binding.booksRecycler.addItemDecoration(
            DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
        )

        if (!isWishlistMode) {
            binding.booksRecycler.adapter = BookAdapter()
            // Cached results need no spinner. A parent with no resultCount yet means the first
            // page is still loading. Otherwise the spinner keeps its layout default.
            if (hasCachedResults) {
                binding.progress.visibility = View.GONE
            } else if ((parentFragment as SearchResultsFragment).resultCount == null) {
                binding.progress.visibility = View.VISIBLE
            }
        } else {
            binding.booksRecycler.adapter = wishlistAdapter
            binding.emptyText.setText(R.string.no_wishlist_items)
            // Wishlists are reloaded every time the view is created.
            loadWishlistItems()
        }

        // getInt returns -1 when the key is missing, and the whole expression is null only when
        // there are no arguments.
        val position = arguments?.getInt("POSITION", -1)
        if (position != null && position != -1) {
            openBook(position)
            // Removed so that recreating the view does not open the same book again.
            arguments?.remove("POSITION")
        }
    }

    // endregion

    // region Public API

    fun openBook(position: Int) {
        // Throws IndexOutOfBoundsException for a position outside the shared list.
        val book = books[position]
        // Falls back to country 1 when no country has been stored yet.
        val countryId = PreferenceManager.getDefaultSharedPreferences(requireContext())
            .getInt("lastCountryId", 1)

        binding.detailProgress.visibility = View.VISIBLE

        // Books from source 2 are looked up by order number, all others by their numeric id as a
        // string.
        ApiClient.service.getBook(
            if (book.dataSource == 2) book.orderNumber else book.id.toString(),
            countryId,
            book.dataSource
        )
        .enqueue(object : Callback<Book?> {
            override fun onResponse(call: Call<Book?>, response: Response<Book?>) {
                if (response.isSuccessful) {
                    Log.d("BooksFragment", "response successful")

                    response.body()?.also {
                        // Details are merged into the Book object already in the shared list, so
                        // the detail page reads the same instance. The callback is skipped once
                        // the fragment is detached.
                        book.copyDetailsFrom(it)

                        if (isAdded) {
                            callback.onPageRequested(position)
                        }
                    } ?: return
                } else {
                    Log.d("BooksFragment", "response unsuccessful")
                }

                // Uses the nullable binding because the response may arrive after the view is
                // destroyed.
                _binding?.detailProgress?.visibility = View.GONE
            }

            override fun onFailure(call: Call<Book?>, t: Throwable) {
                Log.e("BooksFragment", "onFailure: call.request()=[${call.request()}]", t)

                _binding?.detailProgress?.visibility = View.GONE
            }
        })
    }

    // endregion

    // region Private

    fun loadSearchResults() {
        (parentFragment as SearchResultsFragment).searchJson
            ?.let { json -> Gson().fromJson(json, Search::class.java) }
            ?.also { search ->
                search.page = currentPage

                // Does nothing when the parent has no search JSON. The Search is parsed afresh on
                // every call, and only its page is changed, to currentPage.
                _binding?.progress?.visibility = View.VISIBLE

                // The call is stored before enqueue, so currentCall stays non-null for the whole
                // request.
                currentCall = when {
                    dataSource == 2 -> {
                        ApiClient.service.searchBooksNew(search)
                    }
                    else            -> {
                        ApiClient.service.searchBooks(search)
                    }
                }
                .also {
                    it.enqueue(object : Callback<SearchResponse?> {
                        override fun onResponse(
                            call: Call<SearchResponse?>,
                            response: Response<SearchResponse?>
                        ) {
                            // Cleared first, so the next bind of the last row may request another
                            // page whatever the outcome.
                            currentCall = null
                            if (response.isSuccessful) {
                                Log.d("BooksFragment", "response successful")

                                response.body()?.also {
                                    // A total of zero shows a dialog and pops the parent off its
                                    // back stack. Returning early skips the rest, including the
                                    // spinner update.
                                    if (it.cntTotal == 0) {
                                        AlertDialog.Builder(requireContext())
                                            .setMessage(R.string.no_books_found)
                                            .setPositiveButton(android.R.string.ok, null)
                                            .show()

                                        parentFragment?.parentFragmentManager?.popBackStack()
                                        return
                                    }

                                    (parentFragment as SearchResultsFragment).resultCount = it.cntTotal
                                    // New books go at the end. For example, with 20 already loaded
                                    // and 10 received, books.size becomes 30 and the range
                                    // inserted starts at 20 with a count of 10.
                                    books.addAll(it.arrBook)
                                    _binding?.booksRecycler?.adapter?.notifyItemRangeInserted(
                                        books.size - it.arrBook.size,
                                        it.arrBook.size
                                    )

                                    // Work done only for the first page: setting the title,
                                    // updating the history total and auto-opening a single result.
                                    if (currentPage == 1) {
                                        // A category search takes its title from the first book's
                                        // category. Otherwise source 1 shows the total count,
                                        // source 2 a generic text, and any other source no title.
                                        val title: String? = if (search.category != null) {
                                            it.arrBook.firstOrNull()?.category
                                        } else {
                                            when (dataSource) {
                                                1    -> {
                                                    getString(R.string.results, it.cntTotal)
                                                }
                                                2    -> {
                                                    getString(R.string.results_found)
                                                }
                                                else -> null
                                            }
                                        }

                                        (activity as? MainActivity)?.supportActionBar?.setTitle(title)
                                        ((parentFragment?.parentFragment as? SellerSearchHostFragment)
                                            ?.view
                                            ?.findViewById<Toolbar>(R.id.toolbar_main))
                                            ?.setTitle(title)

                                        // The history is searched with indexOf, so the match
                                        // relies on equals of the converted search. The file is
                                        // rewritten in full only when a match is found. No entry
                                        // is ever added here.
                                        val lastSearched = StartLayoutFragment
                                            .historyStore
                                            .loadLastSearched(requireContext())
                                        val searchHistory = search.toSearchHistory(dataSource)

                                        // Update the stored total of a matching history entry
                                        lastSearched
                                            .indexOf(searchHistory)
                                            .takeIf { it != -1 }
                                            ?.also { index ->
                                                lastSearched[index].total = it.cntTotal
                                                // context?. skips the write when the fragment is no
                                                // longer attached.
                                                context?.openFileOutput("lastSearched", Context.MODE_PRIVATE)
                                                    ?.use { stream ->
                                                        stream.write(Gson().toJson(lastSearched).toByteArray())
                                                    }
                                            }

                                        // Only navigates to the detail page. No detail request is
                                        // made for this book.
                                        if (books.size == 1) {
                                            callback.onPageRequested(0)
                                        }
                                    }
                                } ?: return
                            } else {
                                Log.d("BooksFragment", "response unsuccessful")

                                // A failed response only has consequences for dataSource 2. On the
                                // first page the screen is closed. On later pages
                                // lastRequestFailed is set, which feeds the paging check in
                                // onBindViewHolder.
                                if (dataSource == 2) {
                                    if (currentPage == 1) {
                                        AlertDialog.Builder(requireContext())
                                            .setMessage(R.string.no_books_found)
                                            .setPositiveButton(android.R.string.ok, null)
                                            .show()

                                        parentFragment?.parentFragmentManager?.popBackStack()
                                        return
                                    } else {
                                        lastRequestFailed = true
                                    }
                                }
                            }

                            // Reached after a successful page, and after a failed response that
                            // does not close the screen.
                            _binding?.progress?.visibility = View.GONE
                        }

                        override fun onFailure(call: Call<SearchResponse?>, t: Throwable) {
                            // A network failure clears the in-flight marker without setting
                            // lastRequestFailed, so binding the last row again simply retries the
                            // same page number.
                            currentCall = null
                            Log.e("BooksFragment", "onFailure: call.request()=[${call.request()}]", t)

                            _binding?.progress?.visibility = View.GONE
                        }
                    })
                }
            }
    }

    fun loadWishlistItems() {
        // Resets the adapter completely, so calling this again does not duplicate sections.
        wishlistAdapter.apply {
            items.clear()
            headerItems.clear()
            footerItems.clear()
            itemCount = 0
        }

        BookResultsFragment.WishlistStore
            .loadWishlists(requireContext())
            .also {
                // The empty text shows when every wishlist has no items, which includes having no
                // wishlists at all.
                _binding?.emptyText?.visibility = if (it.any { it.wishlistItems.isNotEmpty() }) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
            }
            .forEach {
                // Adds one section per stored wishlist, titled by its name, in stored order.
                wishlistAdapter.addSection(it.name, WishlistAdapter(it))
            }

        // Called last, once all sections have been added.
        wishlistAdapter.build()
    }

    // endregion

    // region Inner Types

    inner class BookViewHolder(val binding: ItemBookBinding) : RecyclerView.ViewHolder(binding.root), View.OnClickListener {

        /**
         * Every row opens its book on tap. In wishlist mode bindViewHolder later replaces this
         * click listener.
         */
        init {
            itemView.setOnClickListener(this)

            if (isWishlistMode) {
                itemView.setOnLongClickListener(WishlistLongClickListener(this, this@BooksFragment))
            }
        }

        override fun onClick(v: View) {
            val position = adapterPosition
            // NO_POSITION is returned while the holder is being removed or awaits layout, so the
            // tap is ignored.
            if (position == RecyclerView.NO_POSITION) {
                return
            }

            openBook(position)
        }
    }

    /**
     * Binds rows straight from the shared books list, so its item count always follows that list.
     */
    private inner class BookAdapter : RecyclerView.Adapter<BookViewHolder>() {

        override fun onBindViewHolder(holder: BookViewHolder, position: Int) {
            // Binding the last item requests the next page while more results are expected and
            // no page is loading
            if (!hasCachedResults && currentCall == null && position == books.size - 1) {
                (parentFragment as SearchResultsFragment).resultCount?.also {
                    // Requests the next page when the loaded count differs from the total, or
                    // always for sources other than 1. Paging stops only when all three hold: the
                    // last request failed, currentPage is 25 or more, and dataSource is 2. After a
                    // request, binding of this row continues without the toast.
                    if (books.size != it || dataSource != 1) {
                        // Example: with source 2, a failed last request and currentPage 25, every
                        // condition is false, so no request is made and the toast check follows.
                        // With source 1 and 40 of 40 loaded, the outer check already fails.
                        if (!lastRequestFailed
                            || currentPage < 25
                            || dataSource != 2) {
                            currentPage += 1
                            loadSearchResults()
                            return@also
                        }
                    }

                    // currentPage != 1 keeps the toast from appearing when a single page held
                    // every result.
                    if (!reachedEnd && currentPage != 1) {
                        Toast.makeText(context, R.string.no_more_results, Toast.LENGTH_SHORT).show()
                        reachedEnd = true
                    }
                } ?: return
            }

            val book = books[position]

            // Scale type is set on both branches because recycled holders keep the previous row's
            // setting.
            if (book.image) {
                Glide.with(this@BooksFragment)
                    .load(book.buildImageUrl(1))
                    .into(holder.binding.coverImage)

                holder.binding.coverImage.scaleType = ImageView.ScaleType.FIT_CENTER
            } else {
                holder.binding.coverImage.setImageResource(R.drawable.ic_photo_grey_24dp)
                holder.binding.coverImage.scaleType = ImageView.ScaleType.CENTER
            }

            holder.binding.titleText.text = book.title

            // Source 1 has a single author field. Source 2 lists authors, each name trimmed and
            // joined with commas.
            when (book.dataSource) {
                1 -> {
                    holder.binding.authorText.text = book.author
                }
                2 -> {
                    holder.binding.authorText.text =
                        book.arrAuthors?.joinToString(separator = ", ") {
                            it.name.trim()
                        }
                }
            }

            // Currency.getInstance throws for a code it does not know.
            priceFormat.currency = Currency.getInstance(book.currency)
            val price = priceFormat.format(book.price)
            val discount = book.discountPrice

            // A discounted row shows the original price struck through, a space, then the discount
            // price in the discount colour, for example "20,00 € 15,00 €".
            if (discount != null) {
                holder.binding.priceText.text = SpannableStringBuilder().apply {
                    append(price, StrikethroughSpan(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    append(" ")
                    append(
                        priceFormat.format(discount),
                        ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.colorDiscount)),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
            } else {
                holder.binding.priceText.text = price
            }

            // INVISIBLE rather than GONE keeps the badge's space, so rows stay aligned.
            holder.binding.badge.visibility = if (book.dataSource == 2) {
                View.VISIBLE
            } else {
                View.INVISIBLE
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BookViewHolder {
            // Inflated against the parent so layout params apply, but not attached; the
            // RecyclerView attaches it.
            val binding = ItemBookBinding.bind(
                LayoutInflater.from(parent.context).inflate(R.layout.item_book, parent, false)
            )
            return BookViewHolder(binding)
        }

        override fun getItemCount() = books.size
    }

    /**
     * Rows of one wishlist, reusing the item_book layout supplied through AdapterConfig and the
     * same holder type as the search list.
     */
    private inner class WishlistAdapter(val wishlist: Wishlist) : WishlistAdapterBase(
        AdapterConfig.Builder().setLayout(R.layout.item_book).build()
    ) {

        override fun createViewHolder(view: View): BookViewHolder {
            return BookViewHolder(ItemBookBinding.bind(view))
        }

        override fun bindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val wishlistItem = wishlist.wishlistItems[position]
            // A tempBook, when set, is shown in place of the stored book.
            val book = wishlistItem.tempBook ?: wishlistItem.book

            with(holder as BookViewHolder) {
                // Clears the recycled image so the previous row's cover is not shown while the new
                // one loads.
                binding.coverImage.setImageDrawable(null)

                if (book.image) {
                    Glide.with(this@BooksFragment)
                        .load(book.buildImageUrl(1))
                        .into(binding.coverImage)

                    binding.coverImage.scaleType = ImageView.ScaleType.FIT_CENTER
                } else {
                    binding.coverImage.setImageResource(R.drawable.ic_photo_grey_24dp)
                    binding.coverImage.scaleType = ImageView.ScaleType.CENTER
                }

                binding.titleText.text = book.title

                when (book.dataSource) {
                    1 -> {
                        binding.authorText.text = book.author
                    }
                    2 -> {
                        // Each author reads "name (role)", or just the name when there is no role,
                        // and the whole string is trimmed. For example, "Ann" with role "Editor"
                        // gives "Ann (Editor)".
                        binding.authorText.text =
                            book.arrAuthors
                                ?.joinToString(", ") {
                                    (it.role
                                        ?.let{ role -> "${it.name} ($role)"}
                                        ?: run { it.name })
                                        .trim()
                                }
                    }
                }

                priceFormat.currency = Currency.getInstance(book.currency)
                val price = priceFormat.format(book.price)
                val discount = book.discountPrice

                if (discount != null) {
                    binding.priceText.text = SpannableStringBuilder().apply {
                        append(price, StrikethroughSpan(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        append(" ")
                        append(
                            priceFormat.format(discount),
                            ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.colorDiscount)),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }
                } else {
                    binding.priceText.text = price
                }

                binding.badge.visibility = if (book.dataSource == 2) {
                    View.VISIBLE
                } else {
                    View.INVISIBLE
                }

                // The item layout's progress view is always hidden for wishlist rows.
                binding.progress.visibility = View.GONE

                // Set on every bind, replacing the holder's own listener from init, so a tap acts
                // on this wishlist item and the book resolved above.
                itemView.setOnClickListener(WishlistItemClickListener(wishlistItem, this@BooksFragment, book))
            }
        }

        /**
         * Row count of this section only. Section headers and footers are handled by the base
         * adapter.
         */
        override fun getItemCount() = wishlist.wishlistItems.size
    }

    // endregion
}
