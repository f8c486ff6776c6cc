/*
 * Shows one user's price offer to the seller and sends the seller's reply. The offer travels as
 * JSON in the arguments set by create, is parsed in onCreate and fills the view in onViewCreated.
 * An offer with an accepted price or a response time is shown read-only with both buttons
 * disabled. submitResponse posts the reply through SellerApi, and PriceOfferCallback closes the
 * progress dialog, then either leaves the screen and reloads the offer list or shows the server's
 * error text.
 */
package app.upload

import android.app.AlertDialog
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager
import app.databinding.FragmentSellerPriceSuggestionDetailsBinding
import app.ui.ApiClient
import app.ui.MultiActionClickListener2
import com.google.gson.Gson
import de.lordenor.buchfreund.R
import de.lordenor.buchfreund.model.seller.UserPriceOffer
import de.lordenor.buchfreund.model.seller.UserPriceOfferResponse
import de.lordenor.buchfreund.sellermenu.PriceSuggestionsFragment
import java.text.DateFormat
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Currency
import java.util.Locale
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PriceOfferDetailsFragment : Fragment() {
    /**
     * Set only in onCreate; reading it when no arguments were given throws
     * UninitializedPropertyAccessException.
     */
    lateinit var priceOffer: UserPriceOffer
    /**
     * Created for the default locale; onViewCreated sets the book's currency on it, so the symbol
     * follows the book while separators follow the device.
     */
    private val currencyFormat = NumberFormat.getCurrencyInstance()

    private var _binding: FragmentSellerPriceSuggestionDetailsBinding? = null

    // This property is only valid between onCreateView and
    // onDestroyView.
    val binding get() = _binding!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // priceOffer is only set from these arguments, and onViewCreated reads it unconditionally.
        // Create instances through create.
        val args = arguments
        if (args != null) {
            val userPriceOfferJson = args.getString("priceOfferJson")
            priceOffer = Gson().fromJson(userPriceOfferJson, UserPriceOffer::class.java)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_seller_price_suggestion_details, container, false)
        _binding = FragmentSellerPriceSuggestionDetailsBinding.bind(view)
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.buttonShowArticle.setOnClickListener {
            // The book is loaded and shown by BookDetailsCallback on top of this screen.
            PreferenceManager.getDefaultSharedPreferences(requireContext()).getInt("lastCountryId", 1).let {
                ApiClient.service.getBook(priceOffer.bookId.toString(), it, priceOffer.dataSource)
                    .enqueue(BookDetailsCallback(this))
            }
        }
        binding.buttonAccept.setOnClickListener {
            // Parses the price in the device's number format; text that is no number gets an error.
            MultiActionClickListener2(this, 8).onClick(it)
        }
        // Rejecting sends the reply with no accepted price.
        binding.buttonReject.setOnClickListener { submitResponse(null) }
        // Currency.getInstance throws IllegalArgumentException for a code that is no ISO 4217
        // currency, which ends view setup here.
        currencyFormat.currency = Currency.getInstance(priceOffer.book.currency)
        binding.textViewArticle.text = priceOffer.book.title
        binding.textViewPrice.text = currencyFormat.format(priceOffer.book.price)
        binding.textViewUserPrice.text = currencyFormat.format(priceOffer.userPrice)
        val displayDateFormat = DateFormat.getDateTimeInstance()
        // The Z pattern expects a numeric offset such as +0200 after the seconds; text that does
        // not fit makes parse throw ParseException rather than return null.
        val parseDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault())
        parseDateFormat.parse(priceOffer.expireDate)?.let {
            binding.textViewExpiresOn.text = displayDateFormat.format(it)
        }
        // Prefills the editable price with two decimals in the default locale and no currency
        // symbol, e.g. 12.5 becomes 12.50, or 12,50 under a German locale.
        binding.editTextAcceptedPrice.setText("%.2f".format(priceOffer.userPrice))
        binding.textViewUserMessage.text = priceOffer.userSellerMessage ?: "-"
        // This branch wins over the next, so an offer with both fields set shows the accepted
        // price formatted as currency.
        if (priceOffer.acceptedPrice != null) { // the price offer has been responded to before
            binding.editTextAcceptedPrice.setText(currencyFormat.format(priceOffer.acceptedPrice))
            binding.editTextAcceptedPrice.isEnabled = false
            binding.editTextSellerMessage.setText(priceOffer.sellerUserMessage)
            binding.editTextSellerMessage.isEnabled = false
            binding.buttonAccept.isEnabled = false
            binding.buttonReject.isEnabled = false
        } else if (priceOffer.sellerResponseAt != null) { // the price offer has been rejected before
            binding.editTextAcceptedPrice.isEnabled = false
            binding.editTextSellerMessage.setText(priceOffer.sellerUserMessage)
            binding.editTextSellerMessage.isEnabled = false
            binding.buttonAccept.isEnabled = false
            binding.buttonReject.isEnabled = false
        }
    }

    /*
	 * Creates new instances of this fragment with a price offer as argument.
	 */
    companion object Factory {
        /** The companion itself, as Java callers read it. */
        @JvmField val factory: Factory = this

        val TAG: String = PriceOfferDetailsFragment::class.java.simpleName

        /**
         * Arguments survive fragment recreation, so each new instance parses the offer JSON again
         * in onCreate.
         */
        fun create(priceOfferJson: String): PriceOfferDetailsFragment {
            return PriceOfferDetailsFragment().apply {
                // Supply the price offer JSON as an argument.
                arguments = Bundle().apply {
                    putString("priceOfferJson", priceOfferJson)
                }
            }
        }
    }

    /**
     * Builds the reply from the offer id, the seller message and acceptedPrice, which the reject
     * button passes as null. The progress dialog stays up until PriceOfferCallback dismisses it.
     */
    fun submitResponse(acceptedPrice: Double?) {
        val userPriceOfferResponse = UserPriceOfferResponse(
            priceOffer.id, binding.editTextSellerMessage.text.toString(), acceptedPrice)
        val progressDialog = AlertDialog.Builder(context).setView(R.layout.dialog_progress).show()
        val preferences = PreferenceManager.getDefaultSharedPreferences(requireContext())
        // The !! throws NullPointerException if no seller key is stored; the key becomes a path
        // segment of the request URL.
        val sellerApiKey: String = preferences.getString("sellerAPIKey", null)!!
        SellerApiClient.sellerApi.respondToUserPriceOffer(sellerApiKey, userPriceOfferResponse)
            .enqueue(PriceOfferCallback(progressDialog, this))
    }
    /**
     * Holds the dialog and fragment explicitly; the reply may arrive after the fragment left the
     * screen, which onResponse checks.
     */
    class PriceOfferCallback(
        private val progressDialog: AlertDialog,
        private val fragment: PriceOfferDetailsFragment
    ) :
        Callback<ResponseBody?> {

        override fun onResponse(
            call: Call<ResponseBody?>,
            response: Response<ResponseBody?>
        ) {
            progressDialog.dismiss()
            // The seller may have left the offer before the reply came.
            if (!fragment.isAdded) return
            if (response.isSuccessful) {
                fragment.parentFragmentManager.popBackStack()
                // update the user's price offer list
                fragment.parentFragmentManager.fragments.filterIsInstance<PriceSuggestionsFragment>().firstOrNull()?.run {
                    priceOffers.clear()
                    page = 1
                    loadPriceOffers()
                }
            } else {
                Log.d(TAG, "response unsuccessful")
                // Takes the response field of a JSON error body; a missing field gives an empty
                // message, and a body that is no JSON gives null, so the dialog shows only its
                // title.
                val message = response.errorBody()?.string()?.let { runCatching { JSONObject(it).optString("response") }.getOrNull() }

                AlertDialog.Builder(fragment.context)
                    .setTitle(R.string.error)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, null)
                    .show()
            }
        }

        override fun onFailure(
            call: Call<ResponseBody?>,
            t: Throwable
        ) {
            Log.e(TAG, "onFailure", t)

            progressDialog.dismiss()
        }
    }
}
