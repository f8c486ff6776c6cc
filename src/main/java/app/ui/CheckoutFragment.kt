/*
 * Shows an order overview for one cart. Its data comes from the fragment arguments (cartId, email
 * and the addresses as JSON) and from default shared preferences (cart UUID, country, coupon code
 * and a cached region list). onCreate starts loadCart before any view exists. onCreateView builds
 * the binding by hand, onViewCreated fills the parts known from the arguments, and the API reply
 * stores `cart` and fills the seller, payment, shipping, price, consent-text and coupon views. The
 * reply may arrive before or after the view exists, so it checks isAdded and binding, and
 * onViewCreated reads isLoading to decide whether the loading overlay still shows. Buttons get
 * helper listener objects that receive this fragment and an integer.
 */
package app.ui

import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.text.style.StyleSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.Barrier
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import app.common.RefreshListener
import app.databinding.FragmentCheckoutBinding
import databinding.CouponCodeBinding
import com.bumptech.glide.Glide
import com.google.gson.Gson
import de.lordenor.buchfreund.MainActivity
import de.lordenor.buchfreund.R
import de.lordenor.buchfreund.ShoppingCartListFragment
import de.lordenor.buchfreund.model.Address
import de.lordenor.buchfreund.model.Cart
import de.lordenor.buchfreund.model.CartRequest
import de.lordenor.buchfreund.model.Country
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.text.NumberFormat
import java.util.Currency

/**
 * Requires the arguments cartId, email and billing_address (the address as JSON); shipping_address
 * is optional and read in onViewCreated.
 */
class CheckoutFragment : Fragment() {
    /**
     * Set in onCreateView only when every view lookup succeeds, and cleared in onDestroyView. The
     * network callback uses binding?.run because it may run while there is no view; onViewCreated
     * uses binding!! because onCreateView has just set it or thrown.
     */
    @JvmField
    var binding: FragmentCheckoutBinding? = null
    /**
     * Shared parser for the address arguments and for the cached country list in formatAddress.
     */
    val gson = Gson()

    /**
     * requireArguments throws when the fragment has no arguments; getInt gives 0 for a missing
     * key. NONE leaves out locking, so the first read must not race another thread; loadCart reads
     * it from onCreate.
     */
    val cartId: Int by lazy(LazyThreadSafetyMode.NONE) {
        requireArguments().getInt("cartId")
    }
    /**
     * The `!!` throws on first use if the email argument is missing.
     */
    val email: String by lazy(LazyThreadSafetyMode.NONE) {
        requireArguments().getString("email")!!
    }
    /**
     * Parsed from JSON once, on first use, which is in onViewCreated.
     */
    val billingAddress: Address by lazy(LazyThreadSafetyMode.NONE) {
        gson.fromJson(arguments?.getString("billing_address"), Address::class.java)
    }
    /**
     * Assigned in onViewCreated from the shipping_address argument; getString gives null when the
     * key is absent, and Gson then returns null.
     */
    @JvmField
    var shippingAddress: Address? = null

    /**
     * First cart of the API reply. It stays null until the reply arrives or when the reply list is
     * empty. CartItemAdapter and finishOrder read it.
     */
    @JvmField
    var cart: Cart? = null
    /**
     * True from the start of loadCart until its reply is handled; onViewCreated uses it to decide
     * whether the loading overlay shows.
     */
    var isLoading: Boolean = false
    /**
     * Uses the default locale. loadCart replaces its currency with the seller's, so every amount
     * formatted after that uses the seller's currency, including rows bound later by
     * CartItemAdapter.
     */
    val currencyFormat = NumberFormat.getCurrencyInstance()

    /**
     * Created in a property initializer because activity-result registration has to happen before
     * the fragment reaches the created state. Results go to a RefreshListener built with this
     * fragment and 2.
     */
    val activityLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
        RefreshListener(this, 2)
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before the view exists. requireContext already works here because the fragment is
        // attached, but the reply handler cannot assume a view.
        loadCart()
    }

    /**
     * Builds FragmentCheckoutBinding by looking up each child view by id instead of calling a
     * generated inflate method. The binding is stored only if all lookups succeed.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val root = inflater.inflate(
            R.layout.fragment_checkout,
            container, false
        )
        // Id of the view looked up last; named in the error if that view is missing
        var missingId = R.id.barrier
        // Each `?: return@lookup` leaves this block early with missingId still naming the failed
        // view, and control falls through to the throw below. Only a complete pass reaches `return
        // root`.
        run lookup@{
            val barrier = ViewBindings.findChildViewById<Barrier>(root, R.id.barrier) ?: return@lookup
            missingId = R.id.button_buy_now
            val buttonBuyNow = ViewBindings.findChildViewById<Button>(root, R.id.button_buy_now) ?: return@lookup
            missingId = R.id.button_change_billing_address
            val buttonChangeBillingAddress =
                ViewBindings.findChildViewById<ImageButton>(root, R.id.button_change_billing_address)
                    ?: return@lookup
            missingId = R.id.button_change_shipping_address
            val buttonChangeShippingAddress =
                ViewBindings.findChildViewById<ImageButton>(root, R.id.button_change_shipping_address)
                    ?: return@lookup
            missingId = R.id.button_delete_shipping_address
            val buttonDeleteShippingAddress =
                ViewBindings.findChildViewById<Button>(root, R.id.button_delete_shipping_address)
                    ?: return@lookup
            missingId = R.id.checkBox_tac_pp_c
            val checkBoxTacPpC =
                ViewBindings.findChildViewById<CheckBox>(root, R.id.checkBox_tac_pp_c) ?: return@lookup
            missingId = R.id.coupon_code
            val couponCodeView = ViewBindings.findChildViewById<View>(root, R.id.coupon_code) ?: return@lookup
            // The coupon area is a nested layout, so its own binding class is bound to the view
            // that was found.
            val couponCode = CouponCodeBinding.bind(couponCodeView)
            missingId = R.id.divider1
            val divider1 = ViewBindings.findChildViewById<View>(root, R.id.divider1) ?: return@lookup
            missingId = R.id.divider2
            val divider2 = ViewBindings.findChildViewById<View>(root, R.id.divider2) ?: return@lookup
            missingId = R.id.editText_note
            val editTextNote = ViewBindings.findChildViewById<EditText>(root, R.id.editText_note) ?: return@lookup
            missingId = R.id.editText_order_reference
            val editTextOrderReference =
                ViewBindings.findChildViewById<EditText>(root, R.id.editText_order_reference) ?: return@lookup
            missingId = R.id.layout_addresses
            // Results that are not kept are still required. A missing layout_addresses,
            // textView_note or textView_price_txt fails onCreateView like any other missing view.
            ViewBindings.findChildViewById<ConstraintLayout>(root, R.id.layout_addresses) ?: return@lookup
            missingId = R.id.layout_billing_address
            val layoutBillingAddress =
                ViewBindings.findChildViewById<ConstraintLayout>(root, R.id.layout_billing_address)
                    ?: return@lookup
            missingId = R.id.layout_loading
            val layoutLoading = ViewBindings.findChildViewById<FrameLayout>(root, R.id.layout_loading) ?: return@lookup
            missingId = R.id.layout_shipping_address
            val layoutShippingAddress =
                ViewBindings.findChildViewById<ConstraintLayout>(root, R.id.layout_shipping_address)
                    ?: return@lookup
            missingId = R.id.layout_spinner_payment
            val layoutSpinnerPayment =
                ViewBindings.findChildViewById<FrameLayout>(root, R.id.layout_spinner_payment) ?: return@lookup
            missingId = R.id.recyclerView_seller_cart
            val recyclerViewSellerCart =
                ViewBindings.findChildViewById<RecyclerView>(root, R.id.recyclerView_seller_cart) ?: return@lookup
            missingId = R.id.spinner_payment
            val spinnerPayment = ViewBindings.findChildViewById<Spinner>(root, R.id.spinner_payment) ?: return@lookup
            missingId = R.id.spinner_shipping_method
            val spinnerShippingMethod =
                ViewBindings.findChildViewById<Spinner>(root, R.id.spinner_shipping_method) ?: return@lookup
            missingId = R.id.textView_billing_address
            val textViewBillingAddress =
                ViewBindings.findChildViewById<TextView>(root, R.id.textView_billing_address) ?: return@lookup
            missingId = R.id.textView_billing_address_text
            val textViewBillingAddressText =
                ViewBindings.findChildViewById<TextView>(root, R.id.textView_billing_address_text) ?: return@lookup
            missingId = R.id.textView_discount
            val textViewDiscount =
                ViewBindings.findChildViewById<TextView>(root, R.id.textView_discount) ?: return@lookup
            missingId = R.id.textView_discount_txt
            val textViewDiscountTxt =
                ViewBindings.findChildViewById<TextView>(root, R.id.textView_discount_txt) ?: return@lookup
            missingId = R.id.textView_email
            val textViewEmail = ViewBindings.findChildViewById<TextView>(root, R.id.textView_email) ?: return@lookup
            missingId = R.id.textView_email_text
            val textViewEmailText =
                ViewBindings.findChildViewById<TextView>(root, R.id.textView_email_text) ?: return@lookup
            missingId = R.id.textView_note
            ViewBindings.findChildViewById<TextView>(root, R.id.textView_note) ?: return@lookup
            missingId = R.id.textView_order_reference
            val textViewOrderReference =
                ViewBindings.findChildViewById<TextView>(root, R.id.textView_order_reference) ?: return@lookup
            missingId = R.id.textView_payment
            val textViewPayment =
                ViewBindings.findChildViewById<TextView>(root, R.id.textView_payment) ?: return@lookup
            missingId = R.id.textView_price
            val textViewPrice = ViewBindings.findChildViewById<TextView>(root, R.id.textView_price) ?: return@lookup
            missingId = R.id.textView_price_txt
            ViewBindings.findChildViewById<TextView>(root, R.id.textView_price_txt) ?: return@lookup
            missingId = R.id.textView_seller
            val textViewSeller = ViewBindings.findChildViewById<TextView>(root, R.id.textView_seller) ?: return@lookup
            missingId = R.id.textView_shipping
            val textViewShipping =
                ViewBindings.findChildViewById<TextView>(root, R.id.textView_shipping) ?: return@lookup
            missingId = R.id.textView_shipping_address
            val textViewShippingAddress =
                ViewBindings.findChildViewById<TextView>(root, R.id.textView_shipping_address) ?: return@lookup
            missingId = R.id.textView_shipping_address_text
            ViewBindings.findChildViewById<TextView>(root, R.id.textView_shipping_address_text) ?: return@lookup
            missingId = R.id.textView_shipping_method
            val textViewShippingMethod =
                ViewBindings.findChildViewById<TextView>(root, R.id.textView_shipping_method) ?: return@lookup
            missingId = R.id.textView_shipping_txt
            ViewBindings.findChildViewById<TextView>(root, R.id.textView_shipping_txt) ?: return@lookup
            missingId = R.id.textView_tac_pp_c
            val textViewTacPpC =
                ViewBindings.findChildViewById<TextView>(root, R.id.textView_tac_pp_c) ?: return@lookup
            missingId = R.id.textView_total
            val textViewTotal = ViewBindings.findChildViewById<TextView>(root, R.id.textView_total) ?: return@lookup
            missingId = R.id.textView_total_txt
            val textViewTotalTxt =
                ViewBindings.findChildViewById<TextView>(root, R.id.textView_total_txt) ?: return@lookup

            // The arguments must follow the constructor's parameter order. The cast throws
            // ClassCastException if the inflated root is not a FrameLayout.
            binding = FragmentCheckoutBinding(
                root as FrameLayout,
                barrier,
                buttonBuyNow,
                buttonChangeBillingAddress,
                buttonChangeShippingAddress,
                buttonDeleteShippingAddress,
                checkBoxTacPpC,
                couponCode,
                divider1,
                divider2,
                editTextNote,
                editTextOrderReference,
                layoutBillingAddress,
                layoutLoading,
                layoutShippingAddress,
                layoutSpinnerPayment,
                recyclerViewSellerCart,
                spinnerPayment,
                spinnerShippingMethod,
                textViewBillingAddress,
                textViewBillingAddressText,
                textViewDiscount,
                textViewDiscountTxt,
                textViewEmail,
                textViewEmailText,
                textViewOrderReference,
                textViewPayment,
                textViewPrice,
                textViewSeller,
                textViewShipping,
                textViewShippingAddress,
                textViewShippingMethod,
                textViewTacPpC,
                textViewTotal,
                textViewTotalTxt
            )
            return root
        }
        // getResourceName gives the full "package:id/name" form, so the message names the exact
        // missing view, for example one ending in ":id/divider2".
        throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(missingId))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the views. A network reply that arrives after this point finds binding null and
        // leaves the screen alone.
        binding = null
    }

    /**
     * Fills only what is known from the arguments and sets up listeners and the list.
     * Cart-dependent content comes from the loadCart reply.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (activity as? MainActivity)?.supportActionBar?.setTitle(R.string.order_overview)
        (activity as? MainActivity)?.supportActionBar?.setDisplayHomeAsUpEnabled(true)

        shippingAddress =
            gson.fromJson(arguments?.getString("shipping_address"), Address::class.java)

        // The `!!` holds because onCreateView either set binding or threw.
        with(binding!!) {
            emailText.text = email
            billingAddressText.text = formatAddress(billingAddress)
            // The comparison uses Address.equals. A shipping address equal to the billing address,
            // or none at all, shows the "to billing address" text and hides the delete button,
            // since there is no separate address to delete.
            if (shippingAddress != null && shippingAddress != billingAddress) {
                shippingAddressText.text = formatAddress(shippingAddress!!)
            } else {
                shippingAddressText.setText(R.string.to_billing_address)
                deleteShippingButton.visibility = View.GONE
            }

            // Each button gets a listener object built with this fragment and an action number.
            // The same classes appear again below with other numbers, for example
            // CartActionClickListener with 1 on the remove-coupon button.
            changeBillingButton.setOnClickListener(FragmentClickListener(this@CheckoutFragment, 0))
            changeShippingButton.setOnClickListener(CartActionClickListener(this@CheckoutFragment, 0))
            deleteShippingButton.setOnClickListener(MultiActionClickListener2(this@CheckoutFragment, 2))

            // The adapter reads `cart` directly. getItemCount is 0 while cart is null, so the list
            // stays empty until the reply calls notifyDataSetChanged.
            cartRecyclerView.run {
                layoutManager = LinearLayoutManager(requireContext())
                addItemDecoration(
                    DividerItemDecoration(
                        requireContext(),
                        DividerItemDecoration.VERTICAL
                    )
                )
                adapter = CartItemAdapter()
                isNestedScrollingEnabled = false
            }

            // LinkMovementMethod passes taps on the text to the clickable spans in it. The spans
            // themselves are set when the cart reply is handled.
            tacText.movementMethod = LinkMovementMethod.getInstance()

            buyNowButton.setOnClickListener(ClickDispatcher(this@CheckoutFragment, 4))

            // If the reply was already handled before the view existed, isLoading is false and the
            // overlay starts hidden. Otherwise it shows until the reply handler hides it.
            loadingLayout.visibility = if (isLoading) View.VISIBLE else View.GONE
        }
    }

    /**
     * Builds up to five lines joined with newlines, dropping null ones. Line one joins the name
     * parts with spaces and appends `additional` after ", " when present. Then come the street,
     * "zip city", the state's subName and the country name. Example: with no additional line, no
     * state and a known country, the result has four lines.
     */
    fun formatAddress(address: Address): String {
        with(address) {
            val line1 = listOfNotNull(
                arrayOf(salutation, firstName, lastName).joinToString(" "),
                additional
            ).joinToString()
            val line2 = addressLine
            val line3 = arrayOf(zipCode, city).joinToString(" ")
            val line4 = stateId?.subName
            // The country name comes from a JSON list of regions cached in preferences. With
            // nothing cached, there is no country line.
            val countries = PreferenceManager.getDefaultSharedPreferences(
                requireContext()
            ).getString(
                "shippingRegionsJSON",
                null
            )
            val countryName = if (countries != null) {
                val regions = gson.fromJson(countries, Array<Country>::class.java)
                // Country ids are strings and are compared as numbers. An id that does not parse
                // as an Int never matches, and neither does a countryId with no entry, so no
                // country line is added.
                regions.find { it.id.toIntOrNull() == countryId }
            } else null
            val line5 = countryName?.landname
            return listOfNotNull(line1, line2, line3, line4, line5).joinToString("\n")
        }
    }

    /**
     * Asks the API for this cart with the stored cart UUID, the last country (default 1) and the
     * last coupon code (null if none). enqueue returns at once, and the callback runs later on the
     * main thread, as Retrofit on Android does by default.
     */
    fun loadCart() {
        val preferences = PreferenceManager.getDefaultSharedPreferences(requireContext())
        val shoppingCartUUID = preferences.getString("shoppingCartUUID", null)
        val lastCountryId = preferences.getInt("lastCountryId", 1)
        val lastCouponCode = preferences.getString("lastCouponCode", null)

        isLoading = true
        ApiClient.service.getCarts(
            CartRequest(
                uuid = shoppingCartUUID,
                cart_id = cartId,
                country_id = lastCountryId,
                coupon_code = lastCouponCode
            )
        ).enqueue(object : Callback<List<Cart>> {
            override fun onResponse(call: Call<List<Cart>>, response: Response<List<Cart>>) {
                if (response.isSuccessful) {
                    Log.d(TAG, "response successful")
                    // A successful reply with no body is treated like a failed one. Returning here
                    // skips the reset at the end of onResponse, but cartNotLoaded resets isLoading
                    // itself.
                    val result = response.body() ?: return cartNotLoaded()
                    // Only the first cart is used. An empty list leaves cart null, so the block
                    // below does not run.
                    cart = result.firstOrNull()

                    // The response can arrive after the fragment was detached. requireContext,
                    // getString and parentFragmentManager would throw then, so nothing on screen
                    // is touched. Without a view (binding null) the screen is not filled.
                    if (isAdded) cart?.let { selectedCart ->
                        val shippingMethods = selectedCart.shippingMethodsForApi

                        // A shipping cost of -1.0 or no shipping method list means the order
                        // cannot proceed. The overview is popped and an error dialog is shown, and
                        // nothing is filled. isLoading is still reset after the block.
                        if (selectedCart.shipping == -1.0 || shippingMethods == null) {
                            parentFragmentManager.popBackStack()
                            with(AlertDialog.Builder(requireContext())) {
                                setTitle(R.string.error)
                                setMessage(R.string.no_shipping_method)
                                setPositiveButton(android.R.string.ok, null)
                                show()
                            }
                            return@let
                        }

                        // Currency.getInstance throws IllegalArgumentException for a code it does
                        // not know, so the seller's currency must be a valid ISO 4217 code.
                        currencyFormat.currency = Currency.getInstance(selectedCart.seller.currency)

                        binding?.run {
                            sellerText.text = getString(
                                R.string.your_order_at_the_seller,
                                selectedCart.seller.name1
                            )

                            // The adapter reads the new `cart`, so the whole list is redrawn.
                            cartRecyclerView.adapter?.notifyDataSetChanged()

                            // With more than one seller payment method, a prompt entry is put
                            // first, so spinner position 0 is not a method. Example: three methods
                            // give four entries. With one method, the list is just that method.
                            val paymentMethods = PaymentUtils.getLocalizedPaymentMethods(
                                requireContext(),
                                selectedCart.seller.paymentMethods
                            ).let { paymentMethods ->
                                if (selectedCart.seller.paymentMethods.size > 1) {
                                    listOf(getString(R.string.preferred_payment_method)) + paymentMethods
                                } else {
                                    paymentMethods
                                }
                            }
                            spinnerPayment.adapter =
                                ArrayAdapter(
                                    requireContext(),
                                    R.layout.simple_spinner_dropdown_item_14sp,
                                    paymentMethods
                                )

                            // Each entry shows the method type and its cost in the seller's
                            // currency. Entry positions equal indices into shippingMethods, which
                            // the selection code below relies on.
                            val displayedShippingMethods = shippingMethods.map { shippingMethod ->
                                "${shippingMethod.type} ${currencyFormat.format(shippingMethod.cost)}"
                            }
                            shippingSpinner.adapter =
                                ArrayAdapter(
                                    requireContext(),
                                    R.layout.simple_spinner_dropdown_item_14sp,
                                    displayedShippingMethods
                                )

                            // Right after a new adapter is set, the spinner sits on its first
                            // entry; the listener set below updates shipping and total when
                            // another method is chosen.
                            val selectedShippingMethod =
                                shippingMethods[shippingSpinner.selectedItemPosition]

                            // Both totals multiply by quantity; an item without discountPrice
                            // counts with its price. Example: two single items priced 10.00 and
                            // 5.00, the first discounted to 8.00, give subtotal 15.00 and
                            // discounted total 13.00.
                            val subTotalPrice = selectedCart.items.sumOf { it.book.price * it.quantity }
                            val discountedTotalPrice = selectedCart.items.sumOf { (it.book.discountPrice ?: it.book.price) * it.quantity }
                            // Cost of the shipping method currently selected in the spinner, its
                            // first entry at this point.
                            val shipping = selectedShippingMethod.cost

                            // Shows the subtotal before discounts whether or not a discount
                            // applies.
                            priceText.text = currencyFormat.format(subTotalPrice)

                            // Equal totals mean no item is discounted, so the discount rows are
                            // hidden and the total is subtotal plus shipping.
                            if (discountedTotalPrice == subTotalPrice) {
                                discountTxt.visibility = View.GONE
                                discount.visibility = View.GONE
                                total.text = currencyFormat.format(subTotalPrice + shipping)
                            } else {
                                discountTxt.visibility = View.VISIBLE
                                discount.visibility = View.VISIBLE
                                // Shown as a negative amount. In the example above this is 13.00 -
                                // 15.00 = -2.00, and the total is 13.00 plus shipping.
                                discount.text =
                                    currencyFormat.format(discountedTotalPrice - subTotalPrice)
                                total.text = currencyFormat.format(
                                    discountedTotalPrice + shipping
                                )
                            }
                            // Shows the shipping cost of the selected method.
                            shippingText.text = currencyFormat.format(shipping)
                            // Recomputes shipping and total from the captured
                            // discountedTotalPrice. This is correct in both branches above,
                            // because without discounts it equals the subtotal. Example: a
                            // discounted total of 13.00 and a newly chosen cost of 4.00 give
                            // 17.00. The spinner can also report its initial position, which
                            // writes the same values again.
                            shippingSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                                    val cost = shippingMethods[position].cost
                                    shippingText.text = currencyFormat.format(cost)
                                    total.text = currencyFormat.format(discountedTotalPrice + cost)
                                }

                                override fun onNothingSelected(parent: AdapterView<*>?) {}
                            }

                            // Builds the consent sentence: opening phrase, then links for
                            // whichever of the seller's terms, privacy and cancellation texts are
                            // non-empty, then the shop-wide privacy policy and notification links,
                            // then the closing phrase. The separators make the seller links read
                            // as a list: all three give "T, P and W", two give "X and Y", and one
                            // stands alone.
                            tacText.text = SpannableStringBuilder().apply {
                                append("${getString(R.string.tacppc_start)} ")

                                if (!selectedCart.seller.business_terms.isNullOrEmpty()) {
                                    // Each link word gets a span over its whole length, built with
                                    // this fragment and the seller. A tap is handled through the
                                    // movement method set in onViewCreated.
                                    append(SpannableString(
                                        requireContext().getString(
                                            R.string.terms_and_conditions
                                        )
                                    ).also { text ->
                                        text.setSpan(
                                            TermsSpan(
                                                this@CheckoutFragment,
                                                selectedCart.seller
                                            ),
                                            0,
                                            text.length,
                                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                                        )
                                    })
                                    // The separator after the terms link depends on what follows.
                                    // Privacy with cancellation gives ", ", and privacy alone or
                                    // cancellation alone gives " and ". With neither, nothing is
                                    // added.
                                    if (selectedCart.seller.privacy.isNullOrEmpty()) {
                                        if (!selectedCart.seller.cancellation.isNullOrEmpty()) {
                                            append(" ${getString(R.string.and)} ")
                                        }
                                    } else {
                                        if (selectedCart.seller.cancellation.isNullOrEmpty()) {
                                            append(" ${getString(R.string.and)} ")
                                        } else {
                                            append(", ")
                                        }
                                    }
                                }
                                if (!selectedCart.seller.privacy.isNullOrEmpty()) {
                                    append(SpannableString(
                                        requireContext().getString(
                                            R.string.privacy_policy
                                        )
                                    ).also { text ->
                                        text.setSpan(
                                            PrivacyPolicySpan(
                                                this@CheckoutFragment,
                                                selectedCart.seller
                                            ),
                                            0,
                                            text.length,
                                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                                        )
                                    })
                                    // Privacy followed by cancellation is joined with " and ".
                                    // This completes "T, P and W" or "P and W".
                                    if (!selectedCart.seller.cancellation.isNullOrEmpty()) {
                                        append(" ${getString(R.string.and)} ")
                                    }
                                }
                                if (!selectedCart.seller.cancellation.isNullOrEmpty()) {
                                    append(SpannableString(
                                        requireContext().getString(
                                            R.string.right_of_withdrawal
                                        )
                                    ).also { text ->
                                        text.setSpan(
                                            WithdrawalSpan(
                                                this@CheckoutFragment,
                                                selectedCart.seller
                                            ),
                                            0,
                                            text.length,
                                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                                        )
                                    })
                                }
                                // The shop-level links below do not depend on the seller and are
                                // always present.
                                append(" ${getString(R.string.tacppc_center)} ")
                                append(SpannableString(
                                    requireContext().getString(
                                        R.string.privacy_policy
                                    )
                                ).also { text ->
                                    text.setSpan(
                                        ShopPrivacyPolicySpan(this@CheckoutFragment),
                                        0,
                                        text.length,
                                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                                    )
                                })
                                append(" ${getString(R.string.and)} ")
                                append(SpannableString(
                                    requireContext().getString(
                                        R.string.notifications
                                    )
                                ).also { text ->
                                    text.setSpan(
                                        NotificationsSpan(this@CheckoutFragment),
                                        0,
                                        text.length,
                                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                                    )
                                })
                                append(" ${getString(R.string.tacppc_end)}")
                            }

                            // Exactly one of the two coupon layouts is visible: the redeem layout
                            // when the cart has no active coupon, the active-coupon layout when it
                            // has one.
                            val coupon = selectedCart.activeCouponCode
                            couponCode.layoutRedeemCouponCode.visibility =
                                if (coupon != null) View.GONE else View.VISIBLE
                            // Listeners are set whether or not their layout is visible. Each
                            // receives this fragment and an action number.
                            couponCode.imageButtonCouponCodeRedeem.setOnClickListener(
                                DispatchClickListener(
                                    this@CheckoutFragment,
                                    3
                                )
                            )
                            couponCode.buttonRemoveCouponCode.setOnClickListener(
                                CartActionClickListener(
                                    this@CheckoutFragment,
                                    1
                                )
                            )
                            couponCode.layoutActiveCouponCode.visibility =
                                if (coupon == null) View.GONE else View.VISIBLE
                            couponCode.imageButtonCouponCodeActive.setOnClickListener(
                                FragmentClickListener(
                                    this@CheckoutFragment,
                                    1
                                )
                            )
                            // The percent text is formatted first and then inserted into the
                            // description, so indexOf can find it and make it bold. The
                            // description resource has to contain that text verbatim, and the
                            // first occurrence gets the span.
                            if (coupon != null) {
                                val maxPercent =
                                    getString(R.string.coupon_code_percent, coupon.max_percent)
                                val descriptionText = getString(
                                    R.string.coupon_code_description,
                                    maxPercent
                                )
                                couponCode.textViewCouponCode.text =
                                    SpannableStringBuilder(descriptionText).apply {
                                        val pos = indexOf(maxPercent)
                                        setSpan(
                                            StyleSpan(Typeface.BOLD),
                                            pos,
                                            pos + maxPercent.length,
                                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                                        )
                                    }
                            }
                            // The redeem button inside the coupon layout gets its own listener
                            // object, separate from the redeem image button above.
                            couponCode.buttonRedeemCouponCode.setOnClickListener(
                                ClickHandler2(this@CheckoutFragment, 3)
                            )
                            // Hidden only after the screen is filled. On the popped no-shipping
                            // path it stays as it was.
                            loadingLayout.visibility = View.GONE
                        }
                    }
                } else {
                    // A non-2xx HTTP status closes the overview the same way a missing body does.
                    Log.d(TAG, "response unsuccessful")
                    cartNotLoaded()
                }
                // Reached on both the success and unsuccessful paths, but not after the early
                // return for a missing body.
                isLoading = false
            }

            override fun onFailure(
                call: Call<List<Cart>>,
                t: Throwable
            ) {
                // Called for network errors or failed conversion of the reply. The request is
                // logged before the overview closes.
                Log.e(TAG, "onFailure: call.request()=[${call.request()}]", t)
                cartNotLoaded()
            }
        })
    }

    /**
     * Without its cart the overview closes with an error, like a cart without shipping method;
     * the address form's button opens it again.
     */
    fun cartNotLoaded() {
        // Reset before the isAdded check, so the flag is correct even when the fragment is already
        // detached.
        isLoading = false
        // A detached fragment has no fragment manager or context, so only the flag is reset.
        if (!isAdded) return
        parentFragmentManager.popBackStack()
        // The dialog has a title and an OK button but no message.
        with(AlertDialog.Builder(requireContext())) {
            setTitle(R.string.error)
            setPositiveButton(android.R.string.ok, null)
            show()
        }
    }

    /**
     * Reuses the cart list's view holder and item layout. Rows come straight from `cart.items`, so
     * the list must be notified whenever `cart` changes.
     */
    inner class CartItemAdapter : RecyclerView.Adapter<ShoppingCartListFragment.CartItemViewHolder>() {
        override fun getItemCount(): Int {
            return cart?.items?.size ?: 0
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): ShoppingCartListFragment.CartItemViewHolder {
            // Inflated with the parent for layout parameters but not attached, because
            // RecyclerView attaches rows itself.
            val binding = databinding.ItemShoppingCartCartitemBinding.bind(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_shopping_cart_cartitem, parent, false)
            )
            return ShoppingCartListFragment.CartItemViewHolder(binding)
        }

        override fun onBindViewHolder(
            holder: ShoppingCartListFragment.CartItemViewHolder,
            position: Int
        ) {
            // Binds nothing when cart is null or has no such item.
            cart?.items?.get(position)?.let { item ->
                with(holder) {
                    if (item.book.image) {
                        // The cover is loaded at size variant 1 of the book's image URL and fitted
                        // into the view.
                        Glide.with(requireContext())
                            .load(item.book.buildImageUrl(1))
                            .into(cover)
                        cover.scaleType = ImageView.ScaleType.FIT_CENTER
                    } else {
                        // Clearing cancels any load still pending for this recycled view. Without
                        // it, an older load could finish and replace the placeholder with another
                        // book's cover.
                        Glide.with(requireContext()).clear(cover)
                        cover.setImageResource(R.drawable.ic_photo_grey_24dp)
                        cover.scaleType = ImageView.ScaleType.CENTER
                    }
                    title.text = item.book.title
                    // The author is shown in the view named orderNumber.
                    orderNumber.text = item.book.author
                    amount.text = item.quantity.toString()

                    // A discounted item shows two lines: the original price struck through in the
                    // secondary colour, then the discount price in the discount colour. Example:
                    // 10.00 discounted to 8.00 shows a struck-through 10.00 above 8.00. Without a
                    // discount, only the price is shown.
                    val priceString = currencyFormat.format(item.book.price)
                    if (item.book.discountPrice != null) {
                        price.text = SpannableStringBuilder().apply {
                            val string = SpannableString(priceString).also { span ->
                                span.setSpan(
                                    StrikethroughSpan(),
                                    0,
                                    span.length,
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                                )
                                span.setSpan(
                                    ForegroundColorSpan(
                                        ContextCompat.getColor(
                                            requireContext(),
                                            R.color.colorTextSecondary
                                        )
                                    ),
                                    0,
                                    span.length,
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                                )
                            }
                            append(string)
                            append("\n")
                            // This append overload applies the colour span to exactly the appended
                            // price text.
                            append(
                                currencyFormat.format(item.book.discountPrice),
                                ForegroundColorSpan(
                                    ContextCompat.getColor(
                                        requireContext(),
                                        R.color.colorDiscount
                                    )
                                ),
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                        }
                    } else {
                        price.text = priceString
                    }
                }
            }
        }
    }

    /**
     * Shows an informational dialog with a title, a message and an OK button that only dismisses
     * it.
     */
    fun showRedeemCouponDialog() {
        with(AlertDialog.Builder(requireContext())) {
            setTitle(R.string.redeem_coupon_codes_title)
            setMessage(R.string.redeem_coupon_codes_message)
            setPositiveButton(android.R.string.ok, null)
            show()
        }
    }

    companion object {
        /**
         * Log tag is the class's simple name, "CheckoutFragment".
         */
        @JvmStatic
        val TAG = CheckoutFragment::class.java.simpleName

        /**
         * Extension function declared in the companion. The toast shows only while attached, but
         * the preference, badge and back-stack steps use requireActivity and
         * parentFragmentManager, which need an attached fragment.
         */
        @JvmStatic
        fun CheckoutFragment.finishOrder() {
            if (isAdded) {
                Toast.makeText(context, R.string.order_completed, Toast.LENGTH_LONG).show()
            }
            // Marks the cart as changed and lowers the stored book count by the number of cart
            // entries, not by their quantities. Example: a count of 5 and a cart with 2 entries
            // give 3. It also removes the coupon code, so the next loadCart sends none. apply
            // writes asynchronously.
            PreferenceManager.getDefaultSharedPreferences(requireActivity()).edit()
                .putBoolean("cartHasChanged", true)
                .putInt(
                    "cnt_books", PreferenceManager.getDefaultSharedPreferences(
                        requireActivity()
                    ).getInt(
                    "cnt_books", 0
                ) - (cart?.items?.size ?: 0)
                )
                .remove("lastCouponCode")
                .apply()
            (requireActivity() as MainActivity).updateCartBadge()
            // A null name with POP_BACK_STACK_INCLUSIVE pops every entry on the back stack, not
            // just this overview.
            parentFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        }
    }
}
