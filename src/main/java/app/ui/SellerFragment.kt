/*
 * Shows a seller's profile from a Seller passed as JSON in the fragment arguments. It fills the
 * text fields and hides each titled section whose value is null or empty. After the view is
 * created it requests the seller's favorites and catalog through ApiClient, and both callbacks
 * receive this fragment. showCategories reads the catalogs field and draws clickable category
 * links. BookListAdapter renders book cards, and a tap on a card opens a SearchResultsFragment in
 * the parent fragment's container. All of these share the binding field, which exists only while
 * the view does.
 */
package app.ui

import android.os.Bundle
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StrikethroughSpan
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.gson.Gson
import de.lordenor.buchfreund.MainActivity
import de.lordenor.buchfreund.R
import de.lordenor.buchfreund.model.Book
import de.lordenor.buchfreund.model.Catalog
import de.lordenor.buchfreund.model.Search
import de.lordenor.buchfreund.model.Seller
import app.databinding.FragmentSellerBinding
import databinding.ItemBookCardBinding
import java.text.NumberFormat
import java.util.Currency

class SellerFragment : Fragment() {

    /**
     * Valid only between onCreateView and onDestroyView.
     */
    @JvmField
    var binding: FragmentSellerBinding? = null
    /**
     * Parsed from the "seller" argument in onViewCreated. Reading it earlier, from the adapter's
     * price format, the category spans or the card taps, throws because it is lateinit.
     */
    lateinit var seller: Seller

    /**
     * Null until assigned, and showCategories does nothing while it is null.
     */
    var catalogs: List<Catalog>? = null
    /**
     * Flipped by the toggle button. False means the collapsed list.
     */
    @JvmField
    var showAllCatalogs: Boolean = false
    /**
     * Read from the arguments, with -1 when absent, and passed on to category searches and the
     * book result page.
     */
    @JvmField
    var sourceIndex: Int = -1

    /**
     * Each entry is the catalog name as a SellerCategorySpan followed by its count at 85 percent
     * size. For example, 12 catalogs in collapsed mode give 8 lines. It must run while the view
     * exists, because binding is dereferenced with !!.
     */
    fun showCategories() {
        val catalogs = catalogs ?: return
        // collapsed view shows only the first 8 categories
        val list = if (showAllCatalogs) catalogs else catalogs.take(8)
        val builder = SpannableStringBuilder()
        for (catalog in list) {
            builder.append(catalog.name, SellerCategorySpan(catalog, this@SellerFragment), SPAN_EXCLUSIVE_EXCLUSIVE)
            builder.append(" (${catalog.count})", RelativeSizeSpan(0.85f), SPAN_EXCLUSIVE_EXCLUSIVE)
            // No newline is added after the entry equal to the last one, so the text does not end
            // in an empty line.
            if (catalog != list[list.size - 1]) builder.append("\n")
        }
        binding!!.textViewCategories.text = builder
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the fragment manager attaches the returned root itself.
        binding = FragmentSellerBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Released so the view hierarchy can be freed. binding!! throws from here until the next
        // onCreateView.
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Non-null local copy that the listeners below capture.
        val binding = binding!!

        // Without arguments nothing is filled and nothing is requested, but the listeners below
        // are still attached.
        arguments?.let { args ->
            seller = Gson().fromJson(args.getString("seller"), Seller::class.java)
            sourceIndex = args.getInt("sourceIndex", -1)

            binding.textViewName1.text = seller.name1
            binding.textViewName2.text = seller.name2

            // Checks only for null, so an empty favorite id list still triggers the request.
            if (seller.arr_favorite_product_ids != null) {
                ApiClient.service.getSellerFavorites(seller.id).enqueue(ItemsCallback(this))
            }

            // PayPal counts as offered if either the live or the test method name is listed.
            val paypalVisible =
                seller.paymentMethods.contains("PayumPaypalLive") || seller.paymentMethods.contains("PayumPaypalTest")
            binding.imageViewPaypal.visibility = if (paypalVisible) View.VISIBLE else View.GONE

            // The order control icon shows only when wh_book_version is exactly the string "20".
            binding.imageViewOrderControl.visibility = if (seller.wh_book_version == "20") View.VISIBLE else View.GONE

            // Three lines, for example street S, zip Z, city C, flag F and country N give "S\nZ
            // C\nF N".
            binding.textViewAddress.text = listOf(
                seller.street, listOf(seller.zip_code, seller.city).joinToString(" "),
                listOf(PaymentUtils.countryFlagEmoji(seller.country_short), seller.country)
                    .joinToString(" ")
            ).joinToString("\n")

            // An empty tax id hides both its title and its value.
            if (seller.tax_id.isNotEmpty()) {
                binding.textViewTaxId.text = seller.tax_id
            } else {
                binding.textViewTaxIdTitle.visibility = View.GONE
                binding.textViewTaxId.visibility = View.GONE
            }

            // The assignment inside let yields Unit, not null, so run executes only when the
            // description is null or empty. In that case the title and text are both hidden.
            seller.description?.takeIf { it.isNotEmpty() }?.let {
                binding.textViewAboutUs.text = it
            } ?: run {
                binding.textViewAboutUsTitle.visibility = View.GONE
                binding.textViewAboutUs.visibility = View.GONE
            }

            // Only non-empty contact entries are kept, one per line, so with no email, phone or
            // fax the text is blank.
            binding.textViewContact.text = arrayListOf<String>().apply {
                if (seller.email.isNotEmpty()) add(getString(R.string.email, seller.email))
                seller.phone?.takeIf { it.isNotEmpty() }?.let {
                    add(getString(R.string.phone, seller.phone))
                }
                seller.fax?.takeIf { it.isNotEmpty() }?.let {
                    add(getString(R.string.fax, seller.fax))
                }
            }.joinToString("\n")

            binding.textViewShippingTime.text = seller.shipping_time1
            binding.textViewShippingTarget.text = seller.shipping_time2
            binding.textViewShippingConditions.text = seller.shipping_time3

            // Each localized payment method becomes a line starting with a bullet.
            binding.textViewOfferedPaymentMethods.text =
                PaymentUtils.getLocalizedPaymentMethods(requireContext(), seller.paymentMethods)
                    .joinToString("\n") { "• $it" }

            binding.textViewOrderProblem.text = getString(R.string.seller_profile_order_problem, seller.email)

            // The terms, withdrawal and privacy sections follow the same null-or-empty rule as the
            // description.
            seller.business_terms?.takeIf { it.isNotEmpty() }?.let {
                binding.textViewTermsAndConditions.text = seller.business_terms
            } ?: run {
                binding.textViewTermsAndConditionsTitle.visibility = View.GONE
                binding.textViewTermsAndConditions.visibility = View.GONE
            }

            seller.cancellation?.takeIf { it.isNotEmpty() }?.let {
                binding.textViewWithdrawal.text = seller.cancellation
            } ?: run {
                binding.textViewWithdrawalTitle.visibility = View.GONE
                binding.textViewWithdrawal.visibility = View.GONE
            }

            seller.privacy?.takeIf { it.isNotEmpty() }?.let {
                binding.textViewPrivacyPolicy.text = seller.privacy
            } ?: run {
                binding.textViewPrivacyPolicyTitle.visibility = View.GONE
                binding.textViewPrivacyPolicy.visibility = View.GONE
            }

            // Always requested whenever arguments exist.
            ApiClient.service.getSellerCatalog(seller.id).enqueue(ListResponseCallback(this))
        }

        binding.buttonAllBooks.setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(view: View) {
                    // The click does nothing unless the host activity is a MainActivity.
                    if (activity is MainActivity) {
                        // The seller's whole stock opens over this page in the hosting screen.
                        DispatchClickListener(this@SellerFragment, 8).onClick(view)
                    }
                }
            })

        // Without this movement method the ClickableSpans in the category text would not receive
        // taps.
        binding.textViewCategories.movementMethod = LinkMovementMethod.getInstance()

        binding.buttonToggleCategories.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Flips the mode, sets the button label to the opposite action, and redraws the
                // list.
                showAllCatalogs = !showAllCatalogs
                binding.buttonToggleCategories.text =
                    if (showAllCatalogs) getString(R.string.seller_profile_show_less) else getString(R.string.seller_profile_show_more)
                showCategories()
            }
        })

        binding.buttonSearch.setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(view: View) {
                    if (activity is MainActivity) {
                        // Searches this seller's stock by the filled fields, over this page in the
                        // hosting screen; with every field blank nothing happens.
                        MultiActionClickListener2(this@SellerFragment, 5).onClick(view)
                    }
                }
            })

        // Keeps the scrolling parent from intercepting the gesture, so the long text can be
        // scrolled on its own. Returning false leaves the view's normal touch handling in place.
        binding.textViewTermsAndConditions.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
                view.parent.requestDisallowInterceptTouchEvent(true)
                return false
            }
        })

        // Same parent-intercept blocking for the withdrawal text.
        binding.textViewWithdrawal.setOnTouchListener(
            object : View.OnTouchListener {
                override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
                    view.parent.requestDisallowInterceptTouchEvent(true)
                    return false
                }
            })

        // Same parent-intercept blocking for the privacy text.
        binding.textViewPrivacyPolicy.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
                view.parent.requestDisallowInterceptTouchEvent(true)
                return false
            }
        })
    }

    companion object {
        val TAG = SellerFragment::class.java.simpleName

        /**
         * One shared factory, exposed to Java as a static field.
         */
        @JvmField
        val factory = SellerFragmentFactory()
    }

    class SellerFragmentFactory {

        /**
         * seller must be the JSON form of a Seller, because onViewCreated parses it back with
         * Gson.
         */
        fun newInstance(seller: String, sourceIndex: Int) =
            SellerFragment().also {
                it.arguments = Bundle().apply {
                    putString("seller", seller)
                    putInt("sourceIndex", sourceIndex)
                }
            }
    }

    /**
     * An inner class so it can use the enclosing fragment's seller, sourceIndex, context and
     * parentFragment.
     */
    inner class BookListAdapter(val books: List<Book>) : RecyclerView.Adapter<BookListAdapter.BookViewHolder>() {
        /**
         * Uses the default locale's currency style with the seller's currency.
         * Currency.getInstance throws IllegalArgumentException for an unknown code.
         */
        val priceFormat: NumberFormat = NumberFormat.getCurrencyInstance()
            .also { it.currency = Currency.getInstance(seller.currency) }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BookViewHolder {
            return BookViewHolder(ItemBookCardBinding.inflate(LayoutInflater.from(parent.context), parent, false))
        }

        override fun onBindViewHolder(holder: BookViewHolder, position: Int) {
            // Clears any earlier image so the card starts empty until Glide delivers.
            holder.binding.imageViewBook.setImageDrawable(null)
            val book = books[position]
            if (book.image) {
                // requireContext throws once the fragment is detached, so the load is skipped
                // then, but the scale type is still set.
                if (isAdded)
                    Glide.with(requireContext()).load(book.buildImageUrl(1)).into(holder.binding.imageViewBook)
                holder.binding.imageViewBook.scaleType = ImageView.ScaleType.FIT_CENTER
            } else {
                holder.binding.imageViewBook.setImageResource(R.drawable.ic_photo_grey_24dp)
                holder.binding.imageViewBook.scaleType = ImageView.ScaleType.CENTER
            }
            holder.binding.textViewTitle.text = book.title
            // Source 1 uses the single author string, and source 2 joins arrAuthors, each passed
            // through AuthorNameFormatter, with commas. Any other value leaves the author view
            // unchanged.
            when (book.dataSource) {
                1 -> holder.binding.textViewAuthor.text = book.author
                2 -> holder.binding.textViewAuthor.text = book.arrAuthors?.joinToString(", ") { AuthorNameFormatter(it) }
            }
            val priceS = priceFormat.format(book.price)
            // With price 20 and discount price 15, the text is "20.00" struck through in the
            // secondary color, a space, then "15.00" in the discount color, each with the currency
            // symbol as formatted.
            book.discountPrice?.let {
                val builder = SpannableStringBuilder()
                val priceSpanned = SpannableString(priceS)
                priceSpanned.setSpan(StrikethroughSpan(), 0, priceSpanned.length, SPAN_EXCLUSIVE_EXCLUSIVE)
                priceSpanned.setSpan(
                    ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.colorTextSecondary)),
                    0,
                    priceSpanned.length,
                    SPAN_EXCLUSIVE_EXCLUSIVE
                )
                builder.append(priceSpanned)
                builder.append(" ")
                builder.append(
                    priceFormat.format(it),
                    ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.colorDiscount)),
                    SPAN_EXCLUSIVE_EXCLUSIVE
                )
                holder.binding.textViewPrice.text = builder
            } ?: run {
                holder.binding.textViewPrice.text = priceS
            }
            // INVISIBLE rather than GONE keeps the indicator's space, so card layout is the same
            // for every source.
            holder.binding.newUsedIndicator.visibility = if (book.dataSource == 2) View.VISIBLE else View.INVISIBLE
        }

        override fun getItemCount(): Int = books.size

        inner class BookViewHolder(val binding: ItemBookCardBinding) :
            RecyclerView.ViewHolder(binding.root), View.OnClickListener {

            init {
                // Holders are kept out of the recycle pool, so the adapter creates new holders
                // instead of reusing them.
                setIsRecyclable(false)
                binding.root.setOnClickListener(this)
            }

            override fun onClick(view: View) {
                // Returns NO_POSITION while the item is being removed or relaid out, and the tap
                // is ignored then.
                val pos = getAdapterPosition()
                if (pos == RecyclerView.NO_POSITION)
                    return
                val fragment = parentFragment ?: return
                // The target container depends on which fragment hosts this one. Any other parent
                // makes the tap do nothing.
                val containerId = when (fragment) {
                    is StartFragment -> R.id.frame_start
                    is SearchResultsFragment, is BookResultsFragment -> R.id.fragment_container
                    is AntiquariansHostFragment -> R.id.frame_antiquarians
                    is ShoppingCartFragment -> R.id.frame_shopping_cart
                    else -> return
                }
                // The new page gets the whole book list as JSON, the tapped position, sourceIndex
                // and the seller's first name line as title.
                val nextFragment = SearchResultsFragment().also {
                    it.arguments = Bundle().apply {
                        putString("BOOKS_JSON", Gson().toJson(books))
                        putInt("POSITION", pos)
                        putInt("sourceIndex", sourceIndex)
                        putString("title", seller.name1)
                    }
                }
                // add rather than replace keeps this page underneath, and the back stack entry
                // lets back return to it.
                parentFragmentManager.beginTransaction()
                    .add(containerId, nextFragment, null)
                    .addToBackStack(null)
                    .commit()
                (context as MainActivity).supportActionBar?.title = seller.name1
            }
        }
    }
}
