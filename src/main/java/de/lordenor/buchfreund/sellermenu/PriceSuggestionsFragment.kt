/*
 * Keeps the loaded offers in priceOffers, which the adapter reads directly, and the paging
 * position in page and totalPages. loadPriceOffers is the single entry point: it requests page
 * with the stored seller key, and on reply it replaces or extends the list, redraws it and updates
 * the tab badge in SellerMenuActivity. The first load in onViewCreated and the refresh gesture
 * both start at page 1, while binding the last row asks for the next page. View references are
 * nullable and cleared in onDestroyView, so replies that arrive after the view is gone only change
 * the data.
 */
package de.lordenor.buchfreund.sellermenu

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.ui.MultiClickListener2
import app.upload.SellerApiClient
import de.lordenor.buchfreund.R
import de.lordenor.buchfreund.model.seller.UserPriceOffer
import de.lordenor.buchfreund.model.seller.UserPriceOfferList
import java.text.DateFormat
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Currency
import java.util.Locale
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The seller's price offers from customers (price suggestions tab), page by page as the list is
 * scrolled, with pull to refresh. Tapping an offer opens PriceOfferDetailsFragment above the list
 * (MultiClickListener2), where it is accepted or rejected; that screen then reloads this list from
 * page 1. Uses the list and row layouts of the direct contacts tab.
 */
class PriceSuggestionsFragment : Fragment() {
    val priceOffers = mutableListOf<UserPriceOffer>()
    /**
     * The page the next or current request asks for; loadPriceOffers reads it, so callers set it
     * before calling.
     */
    var page = 1
    /**
     * Stays 0 until the first reply arrives, so no further page is requested before the server has
     * reported a page count.
     */
    private var totalPages = 0

    private var recyclerView: RecyclerView? = null
    private var swipeRefresh: SwipeRefreshLayout? = null
    private var textViewNoPriceOffers: TextView? = null

    /** Server timestamps carry a numeric offset such as +0100. */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault())
    /** Its currency is set from each row's book before formatting. */
    private val currencyFormat = NumberFormat.getCurrencyInstance()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_seller_direct_contacts, container, false)
        recyclerView = view.findViewById(R.id.recyclerView)
        swipeRefresh = view.findViewById(R.id.swiperefresh)
        // The shared layout's empty-list text is replaced here.
        textViewNoPriceOffers = view.findViewById<TextView>(R.id.textView_no_user_requests).apply {
            setText(R.string.no_price_offers)
        }
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        recyclerView = null
        swipeRefresh = null
        textViewNoPriceOffers = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The non-null assertions rely on onCreateView having just set these views.
        swipeRefresh!!.setOnRefreshListener {
            // A refresh starts again at page 1, which replaces the list.
            page = 1
            loadPriceOffers()
        }
        val layoutManager = LinearLayoutManager(context)
        recyclerView!!.layoutManager = layoutManager
        recyclerView!!.addItemDecoration(DividerItemDecoration(context, layoutManager.orientation))
        recyclerView!!.adapter = PriceOffersAdapter()
        loadPriceOffers()
    }

    /** Loads [page]: page 1 replaces the list, later pages are appended. */
    fun loadPriceOffers() {
        swipeRefresh?.isRefreshing = true
        // A seller key must already be stored, otherwise this throws before any request is made.
        val sellerApiKey = PreferenceManager.getDefaultSharedPreferences(requireContext())
            .getString("sellerAPIKey", null)!!

        SellerApiClient.sellerApi.getUserPriceOfferList(sellerApiKey, page).enqueue(object : Callback<UserPriceOfferList> {
            override fun onResponse(call: Call<UserPriceOfferList>, response: Response<UserPriceOfferList>) {
                swipeRefresh?.isRefreshing = false
                if (response.isSuccessful) {
                    // A successful reply without a body only stops the spinner and leaves the list
                    // and the badge as they were.
                    val responseBody = response.body() ?: return
                    if (page == 1) {
                        priceOffers.clear()
                    }
                    priceOffers.addAll(responseBody.priceOffers)
                    totalPages = responseBody.nbPages
                    // INVISIBLE rather than GONE keeps the note's space in the layout.
                    textViewNoPriceOffers?.visibility = if (priceOffers.isEmpty()) View.VISIBLE else View.INVISIBLE
                    recyclerView?.adapter?.notifyDataSetChanged()

                    // The badge counts the offers the seller has not answered yet.
                    val open = priceOffers.count { it.acceptedPrice == null && it.sellerResponseAt == null }
                    (activity as? SellerMenuActivity)?.binding?.navView?.run {
                        if (open > 0) getOrCreateBadge(R.id.navigation_price_suggestions).number = open
                        else removeBadge(R.id.navigation_price_suggestions)
                    }
                } else {
                    Log.d(TAG, "response unsuccessful")
                }
            }

            // A failed request keeps the current list.
            override fun onFailure(call: Call<UserPriceOfferList>, t: Throwable) {
                Log.e(TAG, "onFailure: call.request()=[${call.request()}]", t)
                swipeRefresh?.isRefreshing = false
            }
        })
    }

    inner class PriceOffersAdapter : RecyclerView.Adapter<PriceOffersAdapter.OfferViewHolder>() {

        inner class OfferViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val textViewArticle: TextView = view.findViewById(R.id.textView_article)
            val textViewDate: TextView = view.findViewById(R.id.textView_date)
            val textViewQuestion: TextView = view.findViewById(R.id.textView_question)
            val textViewAnswerTitle: TextView = view.findViewById(R.id.textView_answer_title)
            val textViewAnswer: TextView = view.findViewById(R.id.textView_answer)
            val textViewIndicator: TextView = view.findViewById(R.id.textView_indicator)

            init {
                // Taps go to MultiClickListener2 together with this holder and the fragment.
                itemView.setOnClickListener(MultiClickListener2(this, this@PriceSuggestionsFragment, 2))
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            OfferViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_user_request, parent, false))

        override fun onBindViewHolder(holder: OfferViewHolder, position: Int) {
            val priceOffer = priceOffers[position]
            val book = priceOffer.book
            holder.textViewArticle.text = book.title
            dateFormat.parse(priceOffer.insertDate)?.let {
                // The server time is shown in the device's default date-and-time style and
                // converted to the local time zone, so a stamp with +0100 appears in local time.
                holder.textViewDate.text = DateFormat.getDateTimeInstance().format(it)
            }
            // The shared formatter gets the row's currency code first, so each price is shown in
            // its book's currency; an unknown code makes getInstance throw.
            currencyFormat.currency = Currency.getInstance(book.currency)
            val message = priceOffer.userSellerMessage
            // Shows the offered price next to the book's price, with the customer's message on a
            // new line when there is one.
            holder.textViewQuestion.text = getString(R.string.price_offer_user_price,
                currencyFormat.format(priceOffer.userPrice), currencyFormat.format(book.price)) +
                    (if (message.isNullOrEmpty()) "" else "\n$message")

            // Answered offers show the answer and a check mark, open ones an arrow.
            val answered = priceOffer.acceptedPrice != null || priceOffer.sellerResponseAt != null
            holder.textViewAnswerTitle.visibility = if (answered) View.VISIBLE else View.GONE
            holder.textViewAnswer.visibility = View.VISIBLE
            // An accepted price wins over a response time: an offer with both shows as accepted,
            // one with only a response time as rejected, and one with neither as open.
            holder.textViewAnswer.text = when {
                priceOffer.acceptedPrice != null ->
                    getString(R.string.price_offer_accepted, currencyFormat.format(priceOffer.acceptedPrice))
                priceOffer.sellerResponseAt != null -> getString(R.string.price_offer_rejected)
                else -> getString(R.string.price_offer_open)
            }
            holder.textViewIndicator.text = if (answered) "✓" else "›"

            // Binding the last row fetches the next page while more remain.
            if (position == itemCount - 1 && page < totalPages) {
                // With 20 rows from page 1 of 3, binding row 19 sets page to 2 and appends its
                // offers; once page equals totalPages, no further request starts.
                page++
                loadPriceOffers()
            }
        }

        /**
         * Counts all loaded offers across pages, which the last-row check above relies on.
         */
        override fun getItemCount() = priceOffers.size
    }

    companion object {
        private const val TAG = "PriceSuggestionsFragment"
    }
}
