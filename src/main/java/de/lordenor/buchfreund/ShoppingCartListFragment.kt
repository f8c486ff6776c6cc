/*
 * Shows the user's shopping carts, one section per seller cart, by building a new
 * WishlistAdapterImpl from smaller section adapters and setting it on the RecyclerView each time a
 * load succeeds or returns an error code. loadCarts sends the stored cart UUID, country id and
 * last coupon code, then adds sections in a fixed order: an info row when there are several carts,
 * a header, item rows and footer for each cart, and a coupon row when any cart exists. Each result
 * is mirrored into default SharedPreferences (copy count, cleared change flag, active coupon), and
 * showing the hidden fragment again reloads only when that change flag is true. isLoading and the
 * swipe-refresh spinner track the pending request, so a view created during the request still
 * shows the spinner. Row clicks pass the fragment to listener and callback classes that send
 * further requests or open fragments above the cart.
 */
package de.lordenor.buchfreund

import adapter.AdapterConfig
import adapter.WishlistAdapterBase
import adapter.WishlistAdapterImpl

import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.text.style.StyleSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.edit
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.google.gson.Gson

import databinding.CouponCodeBinding
import databinding.FooterBinding
import databinding.FragmentShoppingCartListBinding
import databinding.HeaderBinding
import databinding.ItemShoppingCartCartitemBinding

import de.lordenor.buchfreund.model.Cart
import de.lordenor.buchfreund.model.CartItemRequest
import de.lordenor.buchfreund.model.CartRequest
import de.lordenor.buchfreund.model.Country
import de.lordenor.buchfreund.model.CouponCode

import java.text.NumberFormat
import java.util.Currency
import java.util.UUID

import kotlin.math.max

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import app.ui.ActionClickListener
import app.ui.ApiClient
import app.ui.CartCouponRemoveCallback
import app.ui.MultiClickListener
import app.ui.MultiClickListener2
import app.ui.ShortcutClickListener
import app.ui.SellerLoadCallback
import app.ui.ShoppingCartCallback
import app.ui.SearchResultsFragment
import app.ui.PaymentUtils

class ShoppingCartListFragment : Fragment() {

    /**
     * Non-null only between onCreateView and onDestroyView; callbacks that can arrive after the
     * view is gone reach it with ?. or check it first.
     */
    private var binding: FragmentShoppingCartListBinding? = null

    /**
     * True from the start of loadCarts until its response or failure arrives; onViewCreated reads
     * it to restart the spinner when the view is rebuilt mid-request.
     */
    private var isLoading: Boolean = false

    /**
     * Read once on first access and then cached for the fragment's lifetime, so a UUID stored
     * later is not picked up; null when the preference is absent, and then sent as null. First
     * access needs an attached context.
     */
    val uuid: String? by lazy {
        PreferenceManager.getDefaultSharedPreferences(requireContext()).getString("shoppingCartUUID", null)
    }
    /**
     * Replaced by the body of each successful response; left unchanged when a request fails or
     * returns no body.
     */
    private var carts: List<Cart> = emptyList()

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The request starts before any view exists; loadCarts reaches the binding null-safely,
        // and onViewCreated restores the spinner from isLoading.
        loadCarts()
    }

    public override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        return FragmentShoppingCartListBinding.inflate(inflater, container, false)
            .also { binding = it }.root
    }

    public override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the binding lets pending callbacks detect the missing view and skip their UI
        // work.
        binding = null
    }

    /**
     * Called when the fragment is hidden or shown again; reloading only when cartHasChanged is
     * true avoids a request on every switch back to this screen.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            val cartHasChanged = PreferenceManager.getDefaultSharedPreferences(requireContext())
                .getBoolean("cartHasChanged", false)
            if (cartHasChanged) {
                loadCarts()
            }
        }
    }

    public override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // binding was set by onCreateView, which runs just before this method.
        binding!!.run {
            swipeRefresh.setOnRefreshListener { loadCarts() }
            recyclerView.layoutManager = LinearLayoutManager(context)
            // Each view creation inflates a new RecyclerView, so the divider is added to a fresh
            // list and does not stack.
            recyclerView.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
            // A request started in onCreate may still be running when the view is first created,
            // so the spinner is restored from isLoading.
            if (isLoading) {
                swipeRefresh.isRefreshing = true // progress bar
            }
        }
    }

    /**
     * Fetches all carts for this UUID and rebuilds the whole list; onCreate, the swipe gesture and
     * onHiddenChanged all trigger it, and each call sends a new request. It needs an attached
     * context.
     */
    fun loadCarts() {
        isLoading = true
        binding?.swipeRefresh?.isRefreshing = true
        // lastCouponCode is the code the previous response reported as active, so a redeemed
        // coupon keeps being sent on reloads until a response reports none.
        val lastCouponCode = PreferenceManager.getDefaultSharedPreferences(requireContext()).getString("lastCouponCode", null)
        // cart_id is left null here; country_id falls back to 1 when lastCountryId was never
        // stored, the same default bindFooter uses.
        val request = CartRequest(
            uuid = uuid,
            cart_id = null,
            country_id = PreferenceManager.getDefaultSharedPreferences(requireContext()).getInt("lastCountryId", 1),
            coupon_code = lastCouponCode
        )
        // On Android, Retrofit delivers enqueue callbacks on the main thread, so both methods can
        // touch views directly.
        ApiClient.service.getCarts(request).enqueue(object : Callback<List<Cart>> {
            override fun onFailure(call: Call<List<Cart>>, t: Throwable) {
                Log.e(LOG_TAG, "onFailure: call.request()=[${call.request()}]", t)
                // Only the spinner is stopped; the current adapter and carts stay as they were.
                isLoading = false
                binding?.swipeRefresh?.isRefreshing = false
            }

            // Runs for every HTTP reply, including error codes; response.isSuccessful separates
            // them below.
            override fun onResponse(call: Call<List<Cart>>, response: Response<List<Cart>>) {
                // requireActivity and the binding are used below, which would fail once the
                // fragment is detached or its view is gone.
                if (!isAdded || binding == null) {
                    // Only isLoading is reset, as there is no view whose spinner could be stopped.
                    isLoading = false
                    return
                }
                // A fresh composite adapter per response, so sections from an earlier load never
                // mix with new ones.
                val wishlistAdapterImpl = WishlistAdapterImpl()
                var numberOfItemsInCart = 0
                if (response.isSuccessful) {
                    Log.d(LOG_TAG, "response successful")
                    // A missing body stops the spinner and returns here, before the adapter is
                    // replaced, so the previous list stays shown.
                    carts = response.body() ?: run {
                        isLoading = false
                        binding!!.swipeRefresh.isRefreshing = false
                        return
                    }
                    // The info row appears only with more than one cart; for example, 2 carts give
                    // the info row, 2 cart sections and the coupon row.
                    if (carts.size > 1) {
                        wishlistAdapterImpl.addAdapter(
                            name = UUID.randomUUID().toString(),
                            wishlistAdapter = InfoAdapter())
                    }
                    // Cart order from the response is kept; each section gets a new random name.
                    for (cart in carts) {
                        wishlistAdapterImpl.addAdapter(
                            name = UUID.randomUUID().toString(),
                            wishlistAdapter = CartAdapter(cart)
                        )
                    }
                    // Counts copies, not lines: carts whose item quantities are [2, 1] and [3]
                    // give 6.
                    numberOfItemsInCart = carts.sumOf { cart ->
                        cart.items.sumOf { item ->
                            item.quantity
                        }
                    }
                    // Only the first cart's coupon is used, both for the stored code and for the
                    // coupon row; null when there are no carts or that cart has no active coupon.
                    val activeCouponCode = carts.firstOrNull()?.activeCouponCode
                    // requireActivity is reached only after the isAdded check above. Writing a
                    // null lastCouponCode removes the key, so the next loadCarts sends no coupon.
                    PreferenceManager.getDefaultSharedPreferences(requireActivity())
                        .edit {
                            putInt("cnt_books", numberOfItemsInCart)
                            putBoolean("cartHasChanged", false) // processed
                            putString("lastCouponCode", activeCouponCode?.code)
                        }
                    // With no carts, no coupon row is added and only the empty layout shows.
                    if (carts.isNotEmpty()) {
                        wishlistAdapterImpl.addAdapter("CouponCode", CouponCodeAdapter(activeCouponCode))
                    }
                    // Driven by the copy count, so carts whose items add up to zero copies also
                    // show the empty layout.
                    binding!!.layoutEmpty.visibility = if (numberOfItemsInCart == 0) View.VISIBLE else View.GONE
                } else {
                    Log.d(LOG_TAG, "response unsuccessful")
                }
                (requireActivity() as MainActivity).updateCartBadge()
                // Setting a new adapter discards the old view holders, and every section is bound
                // again from scratch.
                binding!!.recyclerView.adapter = wishlistAdapterImpl
                isLoading = false
                binding!!.swipeRefresh.isRefreshing = false
            }
        })
    }

    /**
     * Single row with no data, shown above the cart sections when there are several carts, so
     * bindItem has nothing to set.
     */
    private inner class InfoAdapter : WishlistAdapterBase(
        config = AdapterConfig(AdapterConfig.Builder().setItemLayout(R.layout.item_shopping_cart_info))
    ) {

        override fun getItemCount(): Int = 1

        override fun createItemHolder(view: View): RecyclerView.ViewHolder {
            return InfoViewHolder(view)
        }

        override fun bindItem(holder: RecyclerView.ViewHolder, position: Int) {
        }

    }

    /**
     * One row that shows either the redeem form (no active coupon) or the active coupon with its
     * remove button, never both.
     */
    inner class CouponCodeAdapter(
        private val couponCode: CouponCode?
    ) : WishlistAdapterBase(
        config = AdapterConfig.builder()
            .setItemLayout(R.layout.item_shopping_cart_coupon_code)
            .build()
    ) {

        override fun getItemCount(): Int = 1

        override fun createItemHolder(view: View): RecyclerView.ViewHolder {
            return CouponViewHolder(CouponCodeBinding.bind(view))
        }

        override fun bindItem(holder: RecyclerView.ViewHolder, position: Int) {
            // Holders of any other type are skipped rather than cast.
            if (holder !is CouponViewHolder) {
                return
            }
            holder.run {
                // Both visibilities are set on every bind, because a reused holder may still be
                // showing the other state.
                redeemLayout.visibility = if (couponCode == null) View.VISIBLE else View.GONE
                redeemImageButton.setOnClickListener { handleClick() }
                // Applies the typed code (CartCouponApplyCallback stores it and reloads the carts).
                redeemButton.setOnClickListener(MultiClickListener2(this@ShoppingCartListFragment, holder, 0))
                activeLayout.visibility = if (couponCode != null) View.VISIBLE else View.GONE
                activeImageButton.setOnClickListener { handleClick() }
                // When couponCode is null, activeCouponText keeps its old text, but activeLayout
                // is hidden anyway.
                if (couponCode != null) {
                    // maxPercent is built on its own, so its position inside the description can
                    // be found below and made bold.
                    val maxPercent = getString(R.string.coupon_code_percent, couponCode.max_percent)
                    val description = getString(R.string.coupon_code_description, maxPercent)
                    SpannableStringBuilder(description).apply {
                        // indexOf finds the first occurrence; for example, a 3-character
                        // maxPercent at index 8 makes the range 8 to 11, with 11 excluded, and
                        // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of the bold
                        // span.
                        val start = indexOf(maxPercent)
                        val end = start + maxPercent.length
                        setSpan(StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }.let {
                        activeCouponText.text = it
                    }
                }
                // Removal drops the stored lastCouponCode before reloading (CartCouponRemoveCallback), so
                // the removed code is not sent again.
                removeButton.setOnClickListener { button ->
                    val dialog = AlertDialog.Builder(requireContext())
                        .setView(R.layout.dialog_progress)
                        .setCancelable(false)
                        .show()
                    // The progress dialog is shown before the request and cannot be cancelled by
                    // the user; it goes to CartCouponRemoveCallback together with the fragment.
                    ApiClient.service.removeCouponCode().enqueue(CartCouponRemoveCallback(this@ShoppingCartListFragment, dialog))
                }
            }
        }

        /** Explains how coupon codes are redeemed. */
        fun handleClick() {
            // Shared by the redeem and active info buttons; the OK button has a null listener, so
            // it only closes the dialog.
            AlertDialog.Builder(requireContext()).apply {
                setTitle(R.string.redeem_coupon_codes_title)
                setMessage(R.string.redeem_coupon_codes_message)
                setPositiveButton(android.R.string.ok, null)
                show()
            }
        }
    }

    /**
     * One section per seller cart: a header with seller and line count, one row per cart line, and
     * a footer with totals and checkout, whose layouts are set in the config.
     */
    inner class CartAdapter(
        @JvmField val cart: Cart
    ) : WishlistAdapterBase(
        config = AdapterConfig.builder()
            .setItemLayout(R.layout.item_shopping_cart_cartitem)
            .setHeaderLayout(R.layout.item_shopping_cart_header)
            .setFooterLayout(R.layout.item_shopping_cart_footer)
            .build()
    ) {

        /**
         * One row per cart line; a line with several copies still takes a single row and shows its
         * quantity.
         */
        override fun getItemCount(): Int = cart.items.size

        override fun createItemHolder(view: View): RecyclerView.ViewHolder {
            return CartItemViewHolder(ItemShoppingCartCartitemBinding.bind(view))
        }

        override fun bindItem(holder: RecyclerView.ViewHolder, position: Int) {
            // position indexes cart.items directly, so it must be relative to this section's item
            // rows.
            val cartItemViewHolder = holder as? CartItemViewHolder ?: return
            val cartItem = cart.items[position]
            val book = cartItem.book
            if (book.image) {
                val glide = Glide.with(requireContext())
                glide.load(book.buildImageUrl(1))
                    .into(cartItemViewHolder.cover)
                // The scale type is set in both branches because holders are reused: a loaded
                // cover is fitted, while the placeholder icon is centred.
                cartItemViewHolder.cover.scaleType = ImageView.ScaleType.FIT_CENTER
            } else {
                // Clearing cancels any Glide load still pending for this reused ImageView, so a
                // late cover cannot replace the placeholder.
                Glide.with(requireContext()).clear(cartItemViewHolder.cover)
                cartItemViewHolder.cover.setImageResource(R.drawable.ic_photo_grey_24dp)
                cartItemViewHolder.cover.scaleType = ImageView.ScaleType.CENTER
            }
            cartItemViewHolder.title.text = book.title
            cartItemViewHolder.orderNumber.text = book.orderNumber
            cartItemViewHolder.amount.text = cartItem.quantity.toString()

            // Formatted in the device locale with the seller's currency, through the adapter-wide
            // currencyFormat.
            val formattedBookPrice = currencyFormat.format(book.price)
            val discountPrice = book.discountPrice
            // With a discountPrice present, book.price is struck through and greyed, and
            // discountPrice appears below it in the discount colour.
            if (discountPrice != null) {
                val spannableStringBuilder = SpannableStringBuilder()
                val priceSpannable = SpannableString(formattedBookPrice)
                priceSpannable.setSpan(StrikethroughSpan(), 0, priceSpannable.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                priceSpannable.setSpan(
                    ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.colorTextSecondary)),
                    0, priceSpannable.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                spannableStringBuilder.append(priceSpannable)
                // The newline puts the discount price on a second line of the same TextView.
                spannableStringBuilder.append("\n")
                // This append overload attaches the colour span only to the appended text, not to
                // the struck-through price before it.
                spannableStringBuilder.append(
                    currencyFormat.format(discountPrice),
                    ForegroundColorSpan(
                        ContextCompat.getColor(requireContext(), R.color.colorDiscount)
                    ),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                cartItemViewHolder.price.text = spannableStringBuilder
            } else {
                cartItemViewHolder.price.text = formattedBookPrice
            }
            // Opens the book's details above the cart; Back returns to it.
            cartItemViewHolder.itemView.setOnClickListener { view ->
                val detailFragment = SearchResultsFragment()
                // The book is serialised as a one-element JSON list, so POSITION 0 points at it.
                detailFragment.arguments = Bundle().apply {
                    putString("BOOKS_JSON", Gson().toJson(listOf(book)))
                    putInt("POSITION", 0)
                    putInt("sourceIndex", 4)
                }
                // Because add keeps this fragment's view alive underneath, the list and its scroll
                // position are still there when the detail fragment is popped.
                parentFragmentManager.beginTransaction()
                    .add(R.id.frame_shopping_cart, detailFragment)
                    .addToBackStack(null)
                    .commit()
            }
            // A long press opens the item's menu: remove it, one copy less, or the wishlist.
            cartItemViewHolder.itemView.setOnLongClickListener { view -> ActionClickListener(this@ShoppingCartListFragment, cartItem, this, 2).onClick(view); true }
        }

        override fun createHeaderHolder(view: View): RecyclerView.ViewHolder {
            return HeaderViewHolder(HeaderBinding.bind(view))
        }

        override fun bindHeader(holder: RecyclerView.ViewHolder) {
            // The cast is unconditional, so the holder must be the one createHeaderHolder
            // returned.
            val headerViewHolder = holder as HeaderViewHolder
            // Counts cart lines, not copies: a cart with one line of quantity 3 shows 1.
            headerViewHolder.articleAmount.text = getString(R.string.amount_shipped_by, cart.items.size)
            headerViewHolder.seller.text = cart.seller.name1
            // Loads the seller and opens its page above the cart (SellerLoadCallback).
            headerViewHolder.seller.setOnClickListener {
                val dialog = AlertDialog.Builder(requireContext())
                    .setView(R.layout.dialog_progress)
                    .setCancelable(false)
                    .show()
                // seller.id picks the seller to load; the non-cancellable dialog goes to the
                // callback together with the fragment.
                ApiClient.service.getSeller(cart.seller.id).enqueue(SellerLoadCallback(this@ShoppingCartListFragment, dialog))
            }
            val sellerCountry = PaymentUtils.countryFlagEmoji(cart.seller.country_short)
            // Gives "<flag> <city>, <zip>", with the flag taken from the seller's country_short.
            headerViewHolder.sellerLocation.text =
                String.format("%s %s, %s", sellerCountry, cart.seller.city, cart.seller.zip_code)
            // Only dataSource 2 shows the label; INVISIBLE rather than GONE keeps its space, so
            // the header layout does not shift.
            headerViewHolder.dataSourceNew.visibility =
                if (cart.dataSource == 2) View.VISIBLE else View.INVISIBLE
        }

        override fun createFooterHolder(view: View): RecyclerView.ViewHolder {
            return FooterViewHolder(FooterBinding.bind(view))
        }

        override fun bindFooter(holder: RecyclerView.ViewHolder) {
            // Unconditional cast, like bindHeader; the holder must come from createFooterHolder.
            val footerViewHolder = holder as FooterViewHolder
            val paymentMethods = PaymentUtils.getLocalizedPaymentMethods(
                requireContext(),
                cart.seller.paymentMethods
            )
            // joinToString puts ", " between the localized method names.
            footerViewHolder.payment.text = getString(R.string.payment_value, paymentMethods.joinToString())
            // Worked totals for two lines of quantity 1, price 10 and 6, discountPrice 8 and none:
            // listPriceTotal = 16 and discountedTotal = 14, so the discount is 2 and the
            // total is 14 plus shipping.
            var listPriceTotal = 0.0
            // Sums price times quantity; for example, 2 copies at 10 and 1 copy at 6 give 26.
            for (item in cart.items) {
                listPriceTotal += item.book.price * item.quantity
            }
            var discountedTotal = 0.0
            // Each line's discountPrice counts once per copy, like the price above, and lines
            // without one count with their price.
            for (item in cart.items) {
                discountedTotal += (item.book.discountPrice ?: item.book.price) * item.quantity
            }
            // This row always shows the sum of book.price, whether or not any line is discounted.
            footerViewHolder.price.text = currencyFormat.format(listPriceTotal)
            val total: Double
            // Equal totals mean no line is discounted, so the discount rows are hidden and the
            // total uses book.price.
            if (discountedTotal == listPriceTotal) {
                footerViewHolder.discountTxt.visibility = View.GONE
                footerViewHolder.discount.visibility = View.GONE
                // max clamps the -1 shipping marker to 0, so a seller that does not ship adds
                // nothing; for example, 16 with shipping -1 gives a total of 16.
                total = listPriceTotal + max(cart.shipping, 0.0)
            } else {
                footerViewHolder.discountTxt.visibility = View.VISIBLE
                footerViewHolder.discount.visibility = View.VISIBLE
                // Negative whenever any discountPrice is below its price: with the worked totals
                // above, 14 - 16 gives -2, formatted as a negative amount.
                val discount = discountedTotal - listPriceTotal
                footerViewHolder.discount.text = currencyFormat.format(discount)
                // With any line discounted, the total is built from discountedTotal rather than
                // the book.price sum.
                total = discountedTotal + max(cart.shipping, 0.0)
            }
            // a shipping cost of -1 means the seller does not ship to the selected country
            if (cart.shipping == -1.0) {
                // Looks up the country name from the shipping regions JSON stored in preferences,
                // using the same lastCountryId (default 1) that loadCarts sends.
                val shippingRegionsJSON =
                    PreferenceManager.getDefaultSharedPreferences(requireContext()).getString("shippingRegionsJSON", null)
                if (shippingRegionsJSON != null) {
                    // Gson throws if the stored string is not valid JSON for an array of Country.
                    val shippingRegions = Gson().fromJson(shippingRegionsJSON, Array<Country>::class.java)
                    val lastCountryId =
                        PreferenceManager.getDefaultSharedPreferences(requireContext()).getInt("lastCountryId", 1)
                    var countryName = ""
                    for (country in shippingRegions) {
                        // Country ids are strings; an id that is not an integer never matches, and
                        // with no match countryName stays empty.
                        if (country.id.toIntOrNull() == lastCountryId) {
                            countryName = country.landname ?: ""
                            break
                        }
                    }
                    footerViewHolder.shipping.text = getString(R.string.no_shipping_to_country, countryName)
                }
            } else {
                // Every other shipping value, including 0, is shown as a formatted amount.
                footerViewHolder.shipping.text = currencyFormat.format(cart.shipping)
            }
            // Uses the clamped shipping from above, so the -1 marker never lowers the total.
            footerViewHolder.total.text = currencyFormat.format(total)
            // The seller's books on the search tab.
            footerViewHolder.moreFromSeller.setOnClickListener(ShortcutClickListener(this, this@ShoppingCartListFragment, 0))
            // Checkout: the account screen first when not logged in, else the billing address.
            footerViewHolder.checkout.setOnClickListener(MultiClickListener(this@ShoppingCartListFragment, this, 1))
        }

        /**
         * Built once when the adapter is constructed, from the seller's currency code;
         * Currency.getInstance throws for an unknown code, and formatting otherwise follows the
         * device locale.
         */
        private val currencyFormat: NumberFormat = run {
            val numberFormat = NumberFormat.getCurrencyInstance()
            val currencyCode = cart.seller.currency
            numberFormat.currency = Currency.getInstance(currencyCode)
            numberFormat
        }
    }

    /**
     * Looks up the footer views once at creation, so bindFooter reads fields instead of searching
     * the binding on every bind.
     */
    class FooterViewHolder(footerBinding: FooterBinding) : RecyclerView.ViewHolder(footerBinding.root) {
        val payment: TextView = footerBinding.textViewPayment
        val price: TextView = footerBinding.textViewPrice
        val discountTxt: TextView = footerBinding.textViewDiscountTxt
        val discount: TextView = footerBinding.textViewDiscount
        val shipping: TextView = footerBinding.textViewShipping
        val total: TextView = footerBinding.textViewTotal
        val moreFromSeller: Button = footerBinding.buttonMoreFromThisSeller
        val checkout: Button = footerBinding.buttonCheckout
    }

    /**
     * Header views for one cart section, filled by bindHeader.
     */
    private class HeaderViewHolder(headerBinding: HeaderBinding) : RecyclerView.ViewHolder(headerBinding.root) {
        val articleAmount: TextView = headerBinding.textViewArticleAmount
        val seller: TextView = headerBinding.textViewSeller
        val sellerLocation: TextView = headerBinding.textViewSellerLocation
        val dataSourceNew: TextView = headerBinding.textViewDataSourceNew
    }

    /**
     * Item-row views for one cart line, filled by CartAdapter.bindItem.
     */
    class CartItemViewHolder(cartItemBinding: ItemShoppingCartCartitemBinding) : RecyclerView.ViewHolder(cartItemBinding.root) {
        val cover: ImageView = cartItemBinding.imageView
        val title: TextView = cartItemBinding.textViewTitle
        val orderNumber: TextView = cartItemBinding.textViewOrderNumber
        val amount: TextView = cartItemBinding.textViewAmount
        val price: TextView = cartItemBinding.textViewPrice
    }

    /**
     * Holds the views of both coupon layouts; bindItem switches which of the two is visible.
     */
    class CouponViewHolder(couponCodeBinding: CouponCodeBinding) : RecyclerView.ViewHolder(couponCodeBinding.root) {
        val redeemLayout: ConstraintLayout = couponCodeBinding.layoutRedeemCouponCode
        val redeemImageButton: ImageButton = couponCodeBinding.imageButtonCouponCodeRedeem
        val couponEdit: EditText = couponCodeBinding.editTextCouponCode
        val redeemButton: Button = couponCodeBinding.buttonRedeemCouponCode
        val activeLayout: ConstraintLayout = couponCodeBinding.layoutActiveCouponCode
        val activeImageButton: ImageButton = couponCodeBinding.imageButtonCouponCodeActive
        val activeCouponText: TextView = couponCodeBinding.textViewCouponCode
        val removeButton: Button = couponCodeBinding.buttonRemoveCouponCode
    }

    companion object {

        /**
         * Tag for the log output of the cart load request.
         */
        private const val LOG_TAG = "ShoppingCartListFragment"

        /**
         * Removes one item from a cart. Reading fragment.uuid for the first time needs the
         * fragment attached. The reply is handled by ShoppingCartCallback.
         */
        @JvmStatic
        fun removeCartItem(fragment: ShoppingCartListFragment, cartId: Int, cartItemId: Int) {
            // uuid comes from the fragment's lazy property and may be null; cart_id and
            // cart_item_id together pick the line to remove.
            val cartRequest = CartItemRequest(
                uuid = fragment.uuid,
                cart_id = cartId,
                cart_item_id = cartItemId
            )
            // The reply goes to ShoppingCartCallback with this fragment; this method does not
            // reload the carts itself.
            ApiClient.service.removeCartItem(cartRequest).enqueue(ShoppingCartCallback(fragment))
        }
    }
}
