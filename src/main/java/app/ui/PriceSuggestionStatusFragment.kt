/*
 * Displays the status of one user price offer passed in as JSON. onCreate parses the offer, and
 * onViewCreated picks one of three layouts from its fields and fills the title, message, price and
 * shipping. When the offer's book has no shipping cost, the book is fetched again and the shipping
 * label is filled in later, guarded against the view being gone. Instances come from
 * Factory.newInstance so the JSON survives recreation.
 */
package app.ui

import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager
import com.google.gson.Gson
import de.lordenor.buchfreund.R
import de.lordenor.buchfreund.model.Book
import de.lordenor.buchfreund.model.seller.UserPriceOffer
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import databinding.PriceSuggestionBinding
import java.text.DateFormat
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Currency
import java.util.Locale

/**
 * Shows one of three states of a price suggestion. A set acceptedPrice means accepted or
 * countered, a set sellerResponseAt means rejected, and neither means it is still being checked.
 */
class PriceSuggestionStatusFragment : Fragment() {

    /**
     * The book callback reads this field directly, because binding would throw once the view is
     * destroyed.
     */
    private var _binding: PriceSuggestionBinding? = null
    // This property is only valid between onCreateView and
    // onDestroyView.
    private val binding get() = _binding!!

    /**
     * Formats in the default locale's currency until onViewCreated sets the offer's currency.
     */
    private val currencyFormat = NumberFormat.getCurrencyInstance()
    lateinit var priceOffer: UserPriceOffer

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // This key is the one Factory.newInstance writes.
            val priceOfferJson = it.getString("priceOfferJson")
            // priceOffer is assigned only when arguments exist. Without arguments, the first read
            // in onViewCreated throws UninitializedPropertyAccessException, so create this
            // fragment through Factory.newInstance.
            priceOffer = Gson().fromJson(priceOfferJson, UserPriceOffer::class.java)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Passing false for attachToParent lets the fragment manager add the returned root to the
        // container.
        _binding = PriceSuggestionBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releasing the binding lets the view hierarchy be collected while the fragment itself
        // lives on, for example on the back stack.
        _binding = null
    }

    /**
     * Does nothing while shipping is null. A cost of exactly 0.0 shows the free-shipping text
     * instead of a formatted amount.
     */
    private fun updateShippingLabel() {
        priceOffer.book.shipping?.let {
            // For example, 0.0 shows the free-shipping text, while 3.5 fills plus_shipping with
            // 3.5 formatted in the currency set for the offer.
            if (it == 0.0)
                binding.textViewShipping.setText(R.string.free_shipping)
            else
                binding.textViewShipping.text = getString(R.string.plus_shipping, currencyFormat.format(it))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The listener is set in every state, whether or not the button is shown.
        binding.buttonAddToCart.setOnClickListener(ClickHandler(this, 2))

        // An accepted price equal to the user's price means the seller accepted. Any other value
        // is a counter-offer.
        if (priceOffer.acceptedPrice != null) {
            // The pattern needs a numeric zone offset such as +0100. parse throws ParseException
            // on any other form.
            val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault())
            // The parsed date is shown in the device's default date and time style inside the
            // message.
            val expireDate = dateFormat.parse(priceOffer.expireDate)
            // Kotlin == calls equals, so equal amounts match even when boxed. For example,
            // userPrice 10.0 with acceptedPrice 10.0 reads as accepted, and 9.0 reads as a
            // counter-offer.
            if (priceOffer.acceptedPrice == priceOffer.userPrice) {
                binding.textViewTitle.setText(R.string.price_suggestion_accepted_title)
                binding.textViewMessage.text = getString(R.string.price_suggestion_accepted_message,
                    DateFormat.getDateTimeInstance().format(expireDate))
            } else {
                binding.textViewTitle.setText(R.string.price_suggestion_counter_suggestion_title)
                binding.textViewMessage.text = getString(R.string.price_suggestion_counter_suggestion_message,
                    DateFormat.getDateTimeInstance().format(expireDate))
            }
            // currencyFormat is a field, so this currency also applies to the shipping amount
            // formatted later in updateShippingLabel. getInstance throws for an unknown currency
            // code.
            currencyFormat.currency = Currency.getInstance(priceOffer.book.currency)
            val spannableBuilder = SpannableStringBuilder()
            // The struck-through amount is the book's list price in the book's currency.
            val originalPrice = SpannableString(currencyFormat.format(priceOffer.book.price))
            // The original price is struck through and greyed, then a space, then the accepted
            // price in the discount colour.
            originalPrice.setSpan(StrikethroughSpan(), 0, originalPrice.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            originalPrice.setSpan(ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.colorTextSecondary)),
                0, originalPrice.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannableBuilder.append(originalPrice)
            spannableBuilder.append(" ")
            // For example, a list price of 12 and an accepted price of 10 give the formatted 12
            // struck through and grey, a space, then the formatted 10 in the discount colour.
            val reducedPriceString = SpannableString(currencyFormat.format(priceOffer.acceptedPrice))
            spannableBuilder.append(reducedPriceString, ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.colorDiscount)),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            binding.textViewPrice.text = spannableBuilder

            // When shipping is unknown, the book is fetched for the last used country (1 if none
            // is stored), and the label is filled in when the response arrives.
            if(priceOffer.book.shipping == null) {
                // load book information from server
                val sharedPrefs = PreferenceManager.getDefaultSharedPreferences(requireContext())
                // The same key is reset to 1 on logout, so a signed-out user also fetches for
                // country 1.
                val lastCountryId = sharedPrefs.getInt("lastCountryId", 1)
                // The book id is sent as a string, together with the offer's data source.
                ApiClient.service.getBook(priceOffer.bookId.toString(), lastCountryId, priceOffer.dataSource)
                    .enqueue(object : Callback<Book?> {
                        override fun onResponse(call: Call<Book?>,
                                                response: Response<Book?>
                        ) {
                            if (response.isSuccessful) {
                                // An empty body leaves the shipping label unset.
                                val book: Book = response.body() ?: return
                                // The offer's book takes its details from the fetched book.
                                // updateShippingLabel then reads priceOffer.book.shipping again.
                                priceOffer.book.copyDetailsFrom(book)
                                // The reply may arrive after onDestroyView. With _binding null the
                                // label update is skipped instead of throwing.
                                if (_binding != null) updateShippingLabel()
                            } else {
                                Log.d(TAG, "response unsuccessful")
                            }
                        }

                        override fun onFailure(call: Call<Book?>, throwable: Throwable) {
                            Log.e(TAG, "onFailure: call.request()=[" + call.request() + "]", throwable)
                        }
                    })
            } else {
                // Shipping is already known, so the label is filled at once.
                updateShippingLabel()
            }
            // Only the accepted and countered states show the add-to-cart button.
            binding.buttonAddToCart.visibility = View.VISIBLE
        } else if (priceOffer.sellerResponseAt != null) {
            (binding.layoutStatus.background as? GradientDrawable)?.setStroke(
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, resources.displayMetrics).toInt(),
                ContextCompat.getColor(requireContext(), R.color.colorAbsentBorder))
            (binding.layoutStatus.background as? GradientDrawable)?.setColor(
                ContextCompat.getColor(requireContext(), R.color.colorAbsentBackground))
            // Rejected state: no accepted price, but the seller has responded. The status box gets
            // a 1dp border and its own background colour.
            binding.textViewTitle.setText(R.string.price_suggestion_rejected_title)
            // The rejected message uses the same date pattern and default display style as the
            // accepted branch.
            val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault())
            val expireDate = dateFormat.parse(priceOffer.expireDate)
            binding.textViewMessage.text = getString(R.string.price_suggestion_rejected_message,
                DateFormat.getDateTimeInstance().format(expireDate))
        } else {
            // Pending state: the seller has not responded, so there is no date or price to show.
            binding.textViewTitle.setText(R.string.price_suggestion_checked_title)
            // No date is parsed here, so an offer without expireDate is handled only in this
            // state.
            binding.textViewMessage.setText(R.string.price_suggestion_checked_message)
        }
    }

    companion object {

        @JvmField
        val factory = Factory()
        val TAG: String = PriceSuggestionStatusFragment::class.java.getSimpleName()
    }

    class Factory {
        /**
         * The offer travels as JSON in the arguments so it is parsed again if the fragment is
         * recreated.
         */
        fun newInstance(priceOfferJson: String?): PriceSuggestionStatusFragment {
            val fragment = PriceSuggestionStatusFragment()
            val args = Bundle()
            // The offer JSON, which may be null, is stored under the key onCreate reads.
            args.putString("priceOfferJson", priceOfferJson)
            fragment.arguments = args
            return fragment
        }
    }
}
