/*
 * Shows a form for suggesting a price for one book, which arrives as JSON in the arguments. It
 * displays the book's condition, price and shipping in the book's currency, offers a choice of
 * expiry time and toggles an optional message field. onCreate must have parsed the book before
 * onViewCreated reads it. The binding exists only while the view does. The close and send buttons
 * hand this fragment to listener classes.
 */
package app.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import androidx.fragment.app.Fragment
import app.databinding.FragmentPriceSuggestionBinding
import com.google.gson.Gson
import de.lordenor.buchfreund.R
import de.lordenor.buchfreund.model.Book
import java.text.NumberFormat
import java.util.Currency

class PriceSuggestionFragment : Fragment() {
    /**
     * Set only when arguments are present. Without them, the first read in onViewCreated throws
     * because the property was never initialized.
     */
    lateinit var book: Book
    @JvmField
    var binding: FragmentPriceSuggestionBinding? = null

    companion object {
        val TAG: String = PriceSuggestionFragment::class.java.simpleName
        @JvmField
        val EXPIRATION_HOURS = arrayOf(12, 24, 48, 72)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let { arguments ->
            val bookJson = arguments.getString("bookJson")
            book = Gson().fromJson(bookJson, Book::class.java)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentPriceSuggestionBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding!!.apply {
            val conditionText = book.getConditionText(requireContext())
            textViewCondition.text = conditionText
            // The formatter keeps the default locale's separators and symbol position but uses the
            // book's currency. Currency.getInstance throws for a code it does not know.
            val formatter = NumberFormat.getCurrencyInstance()
            formatter.currency = Currency.getInstance(book.currency)
            val price = formatter.format(book.price)
            // Only an exact 0.0 counts as free. A null shipping value goes to the else branch and
            // is shown as plus a zero amount.
            if (book.shipping == 0.0) {
                textViewShipping.setText(R.string.free_shipping)
            } else {
                val shipping = getString(R.string.plus_shipping, formatter.format(book.shipping ?: 0))
                textViewShipping.text = shipping
            }
            textViewPrice.text = price
            spinnerExpiration.adapter = ArrayAdapter(
                requireContext(), android.R.layout.simple_spinner_dropdown_item,
                EXPIRATION_HOURS.map { hours ->
                    if (hours < 24) {
                        // The first count picks the plural form and the second fills the
                        // placeholder.
                        resources.getQuantityString(R.plurals.hours, hours, hours)
                    } else {
                        // Integer division loses nothing here, because every entry of 24 or more
                        // is a multiple of 24.
                        resources.getQuantityString(R.plurals.days, hours / 24, hours / 24)
                    }
                }
            )
            // Index 2 is 48 hours, so two days is preselected.
            spinnerExpiration.setSelection(2)
            buttonClose.setOnClickListener(DispatchClickListener(this@PriceSuggestionFragment, 7))
            // ClickHandler2 sends the suggestion and opens its status screen.
            buttonSend.setOnClickListener(ClickHandler2(this@PriceSuggestionFragment, 5))
            // The message field starts hidden, so the first click shows it. After that,
            // showMessageEdit and hideMessageEdit swap this listener with each click.
            buttonToggleMessage.setOnClickListener { showMessageEdit() }
        }
    }

    /**
     * Shows the message field and rewires the same button to hide it again. Tag 1 marks the field
     * as shown. It must only be called while the view exists.
     */
    fun showMessageEdit() {
        binding!!.buttonToggleMessage.setText(R.string.hide_message)
        binding!!.buttonToggleMessage.setOnClickListener { hideMessageEdit() }
        binding!!.buttonToggleMessage.tag = 1
        binding!!.editTextMessage.visibility = View.VISIBLE
    }

    /**
     * Reverses showMessageEdit. Tag 0 marks the field as hidden, and GONE also removes the field's
     * space from the layout.
     */
    fun hideMessageEdit() {
        binding!!.buttonToggleMessage.setText(R.string.show_message)
        binding!!.buttonToggleMessage.setOnClickListener { showMessageEdit() }
        binding!!.buttonToggleMessage.tag = 0
        binding!!.editTextMessage.visibility = View.GONE
    }
}
