/*
 * Shows the user's price suggestions in a swipe-to-refresh list. Once the view is created, it sets
 * up the list and starts a load. Each load, whether initial or from a swipe, fetches all offers
 * and refills the shared priceOffers list, which the inner adapter reads directly and rebinds
 * from. Binding a row formats dates and prices, fetches a missing shipping cost with a separate
 * request, and derives the status from the accepted price, the seller response and the expiry
 * date. Network callbacks reach the views only through the nullable binding.
 */
package app.ui

import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import de.lordenor.buchfreund.MainActivity
import de.lordenor.buchfreund.R
import de.lordenor.buchfreund.model.seller.UserPriceOffer
import java.text.DateFormat
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Currency
import java.util.Date
import java.util.Locale
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import databinding.FragmentPriceSuggestionsBinding
import databinding.ItemPriceSuggestionBinding

/**
 * Lists the user's price suggestions, each with book details, price and the state of the
 * suggestion.
 */
class UserPriceSuggestionsFragment : Fragment() {
    /**
     * Set only between onCreateView and onDestroyView. Network callbacks use safe calls because
     * they can finish after the view is gone.
     */
    private var binding: FragmentPriceSuggestionsBinding? = null
    /**
     * Filled only by loadPriceOffers, which clears and refills this same instance, so the adapter
     * never needs a new list reference.
     */
    val priceOffers = arrayListOf<UserPriceOffer>()

    /**
     * Parses server timestamps with a numeric offset, e.g. "2020-01-31T12:00:00+0100". Text that
     * does not match this pattern makes parse throw.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault())
    /**
     * Shared by all rows. Its currency is reassigned on every bind, so each format call must come
     * after that assignment.
     */
    private val currencyFormat = NumberFormat.getCurrencyInstance()

    /**
     * Inflates and binds in one step; the binding is kept so later lifecycle methods and callbacks
     * can reach the views.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_price_suggestions, container, false)
        val newBinding = FragmentPriceSuggestionsBinding.bind(view)
        binding = newBinding
        return newBinding.root
    }

    /**
     * Clearing the binding lets late network callbacks skip their view updates instead of touching
     * a destroyed view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (activity as? MainActivity)?.supportActionBar?.run {
            // The safe cast leaves the title unchanged when the host is not MainActivity or has no
            // action bar.
            setTitle(R.string.price_suggestions)
        }

        // A pull-to-refresh reloads the whole list through the same path as the first load.
        binding!!.swiperefresh.setOnRefreshListener {
            loadPriceOffers()
        }

        binding!!.recyclerView.let {
            it.layoutManager = LinearLayoutManager(context)
            it.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
            // The adapter reads priceOffers, which is empty on a fresh fragment, so the list has
            // no rows until the first response arrives.
            it.adapter = PriceSuggestionAdapter()
        }

        loadPriceOffers()
    }

    /**
     * Shows the refresh spinner, then enqueues the request; both callbacks clear the spinner. The
     * !! means this may only run while the view exists, as it does from onViewCreated and the
     * refresh listener.
     */
    private fun loadPriceOffers() {
        binding!!.swiperefresh.isRefreshing = true

        // The list is replaced only by a successful response that has a body.
        ApiClient.service.getPriceOffers().enqueue(object : Callback<List<UserPriceOffer>> {
            override fun onResponse(call: Call<List<UserPriceOffer>>, response: Response<List<UserPriceOffer>>) {
                // The spinner stops for any HTTP reply, successful or not, before the body is
                // examined.
                binding?.swiperefresh?.isRefreshing = false

                if (response.isSuccessful) {
                    response.body()?.let { offers ->
                        priceOffers.clear()
                        priceOffers.addAll(offers)
                        // The empty-state text shows only when the response held no offers.
                        binding?.textViewNoPriceSuggestions?.visibility =
                            if (priceOffers.isNotEmpty()) View.INVISIBLE else View.VISIBLE
                        // A full rebind is used because the whole list may have changed.
                        binding?.recyclerView?.run { adapter?.notifyDataSetChanged() }
                    }
                } else {
                    Log.d(TAG, "response unsuccessful")
                }
            }

            // On a network failure, the previously loaded offers and the empty-state text stay as
            // they were.
            override fun onFailure(call: Call<List<UserPriceOffer>>, t: Throwable) {
                Log.e(TAG, "onFailure: call.request()=[" + call.request() + "]", t)
                binding?.swiperefresh?.isRefreshing = false
            }
        })
    }

    /**
     * Reads priceOffers on every call, so its item count follows the list after each load.
     */
    inner class PriceSuggestionAdapter : RecyclerView.Adapter<PriceSuggestionAdapter.ViewHolder>() {
        inner class ViewHolder(val viewBinding: ItemPriceSuggestionBinding) : RecyclerView.ViewHolder(viewBinding.root) {
            init {
                // Attached once per holder rather than on every bind. The listener gets the holder
                // itself, not a fixed position.
                viewBinding.buttonAddToCart.setOnClickListener(ActionClickListener2(this, this@UserPriceSuggestionsFragment, 0))
            }
        }

        /**
         * The view type argument is ignored; every row uses the same layout.
         */
        override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): ViewHolder {
            val view = LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.item_price_suggestion, viewGroup, false)
            return ViewHolder(ItemPriceSuggestionBinding.bind(view))
        }

        override fun getItemCount(): Int {
            return priceOffers.size
        }

        /**
         * Fills the row for priceOffers[index]. Several branches below overwrite text set earlier
         * in this method, so their order matters.
         */
        override fun onBindViewHolder(holder: ViewHolder, index: Int) {
            val priceOffer = priceOffers[index]
            val book = priceOffer.book

            if (book.image) {
                // Glide is bound to the fragment, so its loads follow the fragment's lifecycle;
                // FIT_CENTER scales the cover to fit the view.
                Glide.with(this@UserPriceSuggestionsFragment).load(book.buildImageUrl(1)).into(holder.viewBinding.imageView)
                holder.viewBinding.imageView.scaleType = ImageView.ScaleType.FIT_CENTER
            } else {
                holder.viewBinding.imageView.setImageResource(R.drawable.ic_photo_grey_24dp)
                // CENTER keeps the placeholder icon at its own size instead of stretching it.
                holder.viewBinding.imageView.scaleType = ImageView.ScaleType.CENTER
            }

            holder.viewBinding.textTitle.text = book.title

            // Data source 1 carries one author string, and 2 a list joined with ", ". Any other
            // value leaves the author text unchanged.
            when (book.dataSource) {
                1 -> holder.viewBinding.textAuthor.text = book.author
                2 -> holder.viewBinding.textAuthor.text =
                    book.arrAuthors?.joinToString(separator = ", ", transform = AuthorNameFormatter)
            }

            // The parsed instant is shown in the device's default date-time style and time zone.
            dateFormat.parse(priceOffer.insertDate)?.let {
                holder.viewBinding.textInsertDate.text = DateFormat.getDateTimeInstance().format(it)
            }

            // The condition text needs a Context, so binding a row requires the fragment to be
            // attached.
            holder.viewBinding.textCondition.text = book.getConditionText(requireContext())

            // Must come before every format call below, including shipping, so that amounts use
            // this book's currency.
            currencyFormat.currency = Currency.getInstance(book.currency)

            // The list price is formatted once here and reused in both branches below.
            val originalPrice = currencyFormat.format(book.price)

            // With a discount, the original price is struck through, followed by a space and the
            // discount price in the discount color.
            if (book.discountPrice != null) {
                val s = SpannableStringBuilder()

                // The strikethrough covers only the appended original price;
                // SPAN_EXCLUSIVE_EXCLUSIVE keeps it from spreading to text appended after it.
                s.append(originalPrice, StrikethroughSpan(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                s.append(" ")
                s.append(currencyFormat.format(book.discountPrice!!.toDouble()),
                    ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.colorDiscount)),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

                holder.viewBinding.textPrice.text = s
            } else {
                holder.viewBinding.textPrice.text = originalPrice
            }

            when {
                // A shipping cost of exactly 0.0 shows free shipping. A missing cost starts a
                // price lookup for this book and row index.
                book.shipping != null -> when (book.shipping) {
                    // For example, a shipping cost of 4.5 in EUR yields the plus-shipping string
                    // with 4.5 formatted by currencyFormat, while 0.0 yields the free-shipping
                    // text.
                    0.0 -> holder.viewBinding.textShipping.setText(R.string.free_shipping)
                    else -> holder.viewBinding.textShipping.text = getString(R.string.plus_shipping,
                        currencyFormat.format(book.shipping ?: 0))
                }
                else -> {
                    // Data source 2 is looked up by order number, others by the numeric id. The
                    // country falls back to 1 when none is stored.
                    val orderNumber = if (book.dataSource == 2) book.orderNumber else book.id.toString()
                    // The last chosen country id is read from the default shared preferences on
                    // each bind.
                    val countryId = PreferenceManager.getDefaultSharedPreferences(requireContext()).getInt("lastCountryId", 1)

                    // The reply goes to BookRefreshCallback with this adapter and the row index.
                    // Every bind of a row whose shipping is still null sends another request.
                    ApiClient.service.getBook(orderNumber, countryId, book.dataSource).enqueue(BookRefreshCallback(book, this, index))
                }
            }

            // Parsed before the status block because the expiry check there depends on it.
            val expireDate = dateFormat.parse(priceOffer.expireDate)!!
            // Text that does not parse throws on the line above and breaks the bind. The end date
            // shown here may be replaced by the expired text below.
            expireDate.let {
                holder.viewBinding.textExpiration.text = getString(R.string.price_suggestion_ends_on, DateFormat.getDateTimeInstance().format(it))
            }

            // An accepted price replaces the price text set above and strikes through the book's
            // list price.
            priceOffer.acceptedPrice?.run {
                // Sets the same currency again, so the formats below use the book's currency.
                currencyFormat.currency = Currency.getInstance(book.currency)

                run {
                    val s = SpannableStringBuilder()

                    // The struck list price is also greyed with colorTextSecondary, unlike the
                    // discount branch above, which leaves its struck price uncolored.
                    s.append(SpannableString(currencyFormat.format(priceOffer.book.price)).apply {
                        setSpan(StrikethroughSpan(), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        setSpan(ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.colorTextSecondary)), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    })

                    s.append(" ")
                    // Example: a list price of 20 and an accepted price of 15 in EUR show 20
                    // struck through, then a space, then 15 in the discount color.
                    s.append(currencyFormat.format(priceOffer.acceptedPrice!!.toDouble()),
                        ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.colorDiscount)),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

                    holder.viewBinding.textPrice.text = s
                }

                // An accepted price equal to the suggested one means accepted. Any other accepted
                // price is shown as a counter suggestion.
                holder.viewBinding.textStatus.setText(if (priceOffer.acceptedPrice == priceOffer.userPrice)
                    R.string.price_suggestion_status_accepted else R.string.price_suggestion_counter_suggestion_title)
                // The accepted and counter states use a medium font at 16sp. The rejected and
                // checked branches set normal style and 14sp again, so a recycled row loses this
                // look.
                holder.viewBinding.textStatus.typeface =
                    ResourcesCompat.getFont(requireContext(), R.font.mavenpro_medium)
                holder.viewBinding.textStatus.textSize = 16f
                holder.viewBinding.textStatus.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorDiscount))
            } ?: run {
                // Without an accepted price, a seller response means rejected. Otherwise a past
                // expiry means expired, and anything else shows the checked status with the
                // suggested price.
                if (priceOffer.sellerResponseAt != null) {
                    // The rejected text includes the price the user suggested, formatted in the
                    // book's currency.
                    holder.viewBinding.textStatus.text =
                        getString(R.string.price_suggestion_status_rejected,
                            currencyFormat.format(priceOffer.userPrice))
                    holder.viewBinding.textStatus.setTypeface(null, Typeface.NORMAL)
                    holder.viewBinding.textStatus.textSize = 14f
                    holder.viewBinding.textStatus.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorPrimary))
                } else if (expireDate < Date()) {
                    // Clears the status and replaces the end date set above with the expired text.
                    holder.viewBinding.textStatus.text = ""
                    holder.viewBinding.textExpiration.setText(R.string.price_suggestion_expired)
                } else {
                    // An offer that is still open and has no seller response shows the suggested
                    // price as being checked.
                    holder.viewBinding.textStatus.text = getString(R.string.price_suggestion_status_checked, currencyFormat.format(priceOffer.userPrice))
                    holder.viewBinding.textStatus.setTypeface(null, Typeface.NORMAL)
                    holder.viewBinding.textStatus.textSize = 14f
                    holder.viewBinding.textStatus.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorPrimary))
                }
            }

            // Only data source 2 shows this marker.
            holder.viewBinding.textDataSourceNew.visibility =
                if (book.dataSource == 2) View.VISIBLE else View.INVISIBLE
        }
    }

    companion object {
        /**
         * Log tag used by the load callbacks, taken from the class's simple name.
         */
        val TAG = UserPriceSuggestionsFragment::class.java.simpleName
    }
}
