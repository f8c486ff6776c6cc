/*
 * Counts the media that wait for upload per order and lists them. refreshUploads runs from
 * onViewCreated and can be called again from outside. It rebuilds the shared orders list from the
 * seller's image files and the saved video list, decides which of the empty text and the two
 * buttons show, and tells SellerMenuActivity to update its badge. OrderAdapter reads orders by
 * position and sends taps to openOrder. The views live in nullable fields that are set in
 * onCreateView and cleared in onDestroyView, so refreshUploads touches them only through ?. and
 * can run while no view exists.
 */
package de.lordenor.buchfreund.sellermenu

import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.ClickDispatcher
import app.ui.MultiActionClickListener2
import app.upload.UploadDetailsFragment
import com.google.android.material.button.MaterialButton
import de.lordenor.buchfreund.R
import java.io.File
import java.util.regex.Pattern
import org.json.JSONArray

/**
 * The uploads tab: the orders that have media waiting for upload, that is images
 * filesDir/<sellerId>/<order>[_n].jpg and the videos listed in the pref "videos/<sellerId>". Tapping
 * an order opens its media (UploadDetailsFragment). "Upload all images" zips and uploads every image
 * (MultiActionClickListener2); with nothing pending, a button leads to the stock search tab
 * (ClickDispatcher).
 */
class UploadsFragment : Fragment() {
    companion object {
        const val DEFAULT_INDEX = 0
    }

    /** One order with pending media: its number and how many images and videos wait. */
    class PendingOrder(val orderNumber: String, var images: Int = 0, var videos: Int = 0)

    /**
     * Rebuilt on every refresh and read by OrderAdapter by position, so it must change only
     * together with notifyDataSetChanged.
     */
    private val orders = mutableListOf<PendingOrder>()
    private var recyclerView: RecyclerView? = null
    private var textViewNoUploads: TextView? = null
    private var buttonToStockSearch: MaterialButton? = null
    private var buttonUploadImages: MaterialButton? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        // 16 dp in pixels, for example 48 px at density 3.0; the root's bottom padding is half of
        // it.
        val padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, resources.displayMetrics).toInt()
        recyclerView = RecyclerView(context).apply {
            id = R.id.recyclerView_uploads
            layoutManager = LinearLayoutManager(context)
            addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
            adapter = OrderAdapter()
        }
        textViewNoUploads = TextView(context).apply {
            id = R.id.textView_no_uploads
            setText(R.string.no_uploads)
            gravity = Gravity.CENTER
            setPadding(padding, padding, padding, padding)
        }
        buttonToStockSearch = MaterialButton(context).apply {
            id = R.id.button_to_stock_search
            setText(R.string.uploads_to_stock_search)
            setOnClickListener(ClickDispatcher(this@UploadsFragment, 12))
        }
        buttonUploadImages = MaterialButton(context).apply {
            id = R.id.button_upload_images
            setText(R.string.upload_images)
            setOnClickListener(MultiActionClickListener2(this@UploadsFragment, 9))
        }
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(0, 0, 0, padding / 2)
            // Height 0 with weight 1 gives the list all the height that the text and the buttons
            // leave free.
            addView(recyclerView, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
            addView(textViewNoUploads)
            // One LayoutParams object serves both buttons, giving them the same full width and the
            // same side margins.
            val buttonParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT).apply { setMargins(padding, 0, padding, 0) }
            addView(buttonToStockSearch, buttonParams)
            addView(buttonUploadImages, buttonParams)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Every new view reads the pending media afresh, so counts that changed in the meantime
        // show up.
        refreshUploads()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The fragment can outlive its view, so the views are dropped here to avoid holding a dead
        // layout.
        recyclerView = null
        textViewNoUploads = null
        buttonToStockSearch = null
        buttonUploadImages = null
    }

    /** Reads the pending media again, redraws the list and updates the uploads badge. */
    fun refreshUploads() {
        // With no context, as in a detached fragment, the method returns before touching anything.
        val context = context ?: return
        orders.clear()
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        val sellerId = prefs.getString("sellerId", null) ?: return
        // Sorted by order number as text, so "10" comes before "9"; this fixes the order of the
        // rows.
        val byOrder = sortedMapOf<String, PendingOrder>()
        // "1234.jpg" and "1234_2.jpg" both count as images of order 1234; names such as
        // "1234_a.jpg" or "1234.png" do not match.
        val pattern = Pattern.compile("^(\\d+)(?:_(\\d+))?\\.jpg$")
        // listFiles gives null when the folder does not exist, and then no image is counted.
        File(context.filesDir, sellerId).listFiles()?.forEach { file ->
            val matcher = pattern.matcher(file.name)
            if (matcher.matches()) {
                // Group 1 is never optional, so it is not null after a match.
                val order = matcher.group(1)!!
                byOrder.getOrPut(order) { PendingOrder(order) }.images++
            }
        }
        // A missing pref reads as an empty array; text that is not a JSON array throws
        // JSONException.
        val videos = JSONArray(prefs.getString("videos/$sellerId", null) ?: "[]")
        for (i in 0 until videos.length()) {
            // Entries that are not JSON objects are skipped.
            val order = videos.optJSONObject(i)?.optString("order_number") ?: continue
            byOrder.getOrPut(order) { PendingOrder(order) }.videos++
        }
        orders.addAll(byOrder.values)

        // Example: with a single order that holds only a video, the empty text and the
        // stock-search button hide, and the upload button hides too, because it needs at least one
        // image.
        val empty = orders.isEmpty()
        textViewNoUploads?.visibility = if (empty) View.VISIBLE else View.GONE
        buttonToStockSearch?.visibility = if (empty) View.VISIBLE else View.GONE
        buttonUploadImages?.visibility = if (orders.any { it.images > 0 }) View.VISIBLE else View.GONE
        // The whole list was rebuilt, so the adapter redraws every row.
        recyclerView?.adapter?.notifyDataSetChanged()
        (activity as? SellerMenuActivity)?.updateUploadsBadge()
    }

    /** Shows the media of one order above this list; Back returns here. */
    fun openOrder(orderNumber: String) {
        // The order number goes to the details fragment under the argument key orderNumber.
        val detailsFragment = UploadDetailsFragment().apply {
            arguments = Bundle().apply { putString("orderNumber", orderNumber) }
        }
        // addToBackStack makes Back undo this replace and bring back what seller_uploads showed
        // before.
        parentFragmentManager.beginTransaction()
            .replace(R.id.seller_uploads, detailsFragment)
            .addToBackStack(null)
            .commit()
    }

    /**
     * Inner, so the adapter reads the fragment's orders and calls openOrder directly.
     */
    inner class OrderAdapter : RecyclerView.Adapter<OrderAdapter.OrderViewHolder>() {
        inner class OrderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val title: TextView = view.findViewById(android.R.id.text1)
            val media: TextView = view.findViewById(android.R.id.text2)

            init {
                itemView.setOnClickListener {
                    // A row whose position is no longer known, as during a data change, ignores
                    // the tap instead of indexing orders.
                    val position = adapterPosition
                    if (position != RecyclerView.NO_POSITION) openOrder(orders[position].orderNumber)
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = OrderViewHolder(
            LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_2, parent, false))

        override fun onBindViewHolder(holder: OrderViewHolder, position: Int) {
            val order = orders[position]
            val sellerId = PreferenceManager.getDefaultSharedPreferences(requireContext()).getString("sellerId", null)
            // The book's title is kept per order while media of it wait.
            val title = PreferenceManager.getDefaultSharedPreferences(requireContext())
                .getString("$sellerId/${order.orderNumber}/title", null)
            // A saved title is appended after an en dash; a missing or empty one adds nothing.
            holder.title.text = getString(R.string.upload_order, order.orderNumber) +
                    (if (title.isNullOrEmpty()) "" else " – $title")
            // upload_order_media is filled with the image count first and the video count second.
            holder.media.text = getString(R.string.upload_order_media, order.images, order.videos)
        }

        override fun getItemCount() = orders.size
    }
}
