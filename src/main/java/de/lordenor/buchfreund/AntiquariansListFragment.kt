/*
 * Shows the sellers that match a search text as a list that loads one page at a time.
 * loadAntiquarians requests the current page for the current query and appends the reply to
 * antiquarians. Binding the last row raises page and requests again while fewer sellers are loaded
 * than the reported total. Replies are matched against the query and page they were sent for, so a
 * stale reply changes nothing. A tap shows a progress dialog and fetches the seller;
 * SellerCallback then calls onSellerLoaded, which opens the seller page in the parent fragment.
 */
package de.lordenor.buchfreund

import android.app.AlertDialog
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.ui.ApiClient
import app.ui.SellerCallback
import app.ui.SellerFragment

import com.google.gson.Gson

import de.lordenor.buchfreund.model.Seller
import de.lordenor.buchfreund.model.SellerFilter
import de.lordenor.buchfreund.model.SellerSearchResponse

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The seller list of the antiquarians tab (embedded at R.id.antiquarians): sellers matching
 * [searchQuery] (the toolbar search box of MainActivity), page by page as the list is scrolled;
 * a tap loads the seller and opens its page in R.id.frame_antiquarians.
 */
class AntiquariansListFragment : Fragment() {

    /**
     * The layout is built in code from a single RecyclerView, so root and recyclerView are always
     * the same view.
     */
    class Binding(val root: View, val recyclerView: RecyclerView)

    /**
     * Null before onCreateView and after onDestroyView. Replies reach the adapter only through
     * safe calls, so a reply that arrives without a view still fills the list but redraws nothing.
     */
    var binding: Binding? = null

    /**
     * Read when a request is sent and read again when its reply arrives; a change in between makes
     * that reply be ignored.
     */
    var searchQuery: String = ""
    /**
     * One-based page number sent with the query; onBindViewHolder raises it by one for each
     * further page.
     */
    var page: Int = 1
    /**
     * Rows of all loaded pages in server order. Adapter positions index straight into it, and
     * replies only ever append to it.
     */
    val antiquarians: MutableList<Seller> = mutableListOf()

    /** Total number of matching sellers; null until the first page arrived. */
    private var total: Int? = null
    /**
     * Keeps a binding of the last row from requesting the next page while a request is still open.
     * Only the reply or failure for the current query and page clears it.
     */
    private var isLoading = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After recreation the activity still holds the typed query.
        searchQuery = (activity as? MainActivity)?.searchString ?: ""
        // The first page is requested before any view exists. When the reply comes first, the
        // insert notice is skipped through the null binding, and the adapter created later reads
        // the filled list through getItemCount.
        loadAntiquarians()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val recyclerView = RecyclerView(inflater.context).apply {
            id = R.id.recyclerView
            layoutManager = LinearLayoutManager(inflater.context)
            addItemDecoration(DividerItemDecoration(inflater.context, DividerItemDecoration.VERTICAL))
            adapter = SellerAdapter()
        }
        // The same view is passed twice because it is both the root and the list.
        binding = Binding(recyclerView, recyclerView)
        return recyclerView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    fun loadAntiquarians() {
        // The query and page are captured so the reply can be checked against the fields as they
        // are when it arrives.
        val requestedQuery = searchQuery
        val requestedPage = page
        isLoading = true
        ApiClient.service.searchSellers(SellerFilter(searchQuery, page)).enqueue(object : Callback<SellerSearchResponse> {
            override fun onResponse(call: Call<SellerSearchResponse>, response: Response<SellerSearchResponse>) {
                // A reply for a query or page that has been replaced meanwhile is dropped.
                if (requestedQuery != searchQuery || requestedPage != page) return
                // Cleared before the success check, so an unsuccessful or empty reply also frees
                // the last row to request again.
                isLoading = false
                if (!response.isSuccessful) {
                    Log.d(TAG, "response unsuccessful")
                    return
                }
                val result = response.body() ?: return
                // Refreshed with every page; onBindViewHolder stops paging once the list reaches
                // it.
                total = result.cnt_total
                // Only the appended range is announced. With 20 rows loaded and 20 arriving, rows
                // 20 to 39 are inserted.
                val start = antiquarians.size
                antiquarians.addAll(result.arr_seller)
                binding?.recyclerView?.adapter?.notifyItemRangeInserted(start, result.arr_seller.size)
            }

            override fun onFailure(call: Call<SellerSearchResponse>, t: Throwable) {
                Log.e(TAG, "onFailure: call.request()=[${call.request()}]", t)
                // A failure for an outdated query or page leaves the flag alone, because a newer
                // request may still be open.
                if (requestedQuery == searchQuery && requestedPage == page) isLoading = false
            }
        })
    }

    /** SellerCallback hands over the seller with its details loaded. */
    fun onSellerLoaded(seller: Seller) {
        // The seller page is added to the parent's frame_antiquarians and its back stack, so Back
        // returns to this list. Without a parent fragment nothing opens.
        val host = parentFragment ?: return
        host.childFragmentManager.beginTransaction()
            .add(R.id.frame_antiquarians, SellerFragment.factory.newInstance(Gson().toJson(seller), 3))
            .addToBackStack(null)
            .commit()
        (activity as? MainActivity)?.supportActionBar?.title = seller.name1
    }

    private inner class SellerAdapter : RecyclerView.Adapter<SellerAdapter.SellerViewHolder>() {

        /**
         * Each holder is its own click listener and reads the seller at its current position when
         * tapped.
         */
        inner class SellerViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {
            val name: TextView = view.findViewById(android.R.id.text1)
            val location: TextView = view.findViewById(android.R.id.text2)

            init {
                view.setOnClickListener(this)
            }

            override fun onClick(v: View) {
                val position = adapterPosition
                // NO_POSITION occurs while the row is being removed or the layout is pending; such
                // taps are ignored.
                if (position == RecyclerView.NO_POSITION) return
                val seller = antiquarians[position]
                // The dialog cannot be dismissed by the user; it goes to SellerCallback together
                // with the tapped seller and this fragment.
                val dialog = AlertDialog.Builder(context)
                    .setView(R.layout.dialog_progress)
                    .setCancelable(false)
                    .show()
                ApiClient.service.getSeller(seller.id).enqueue(SellerCallback(seller, this@AntiquariansListFragment, dialog))
            }
        }

        /**
         * The platform two-line row supplies the text1 and text2 views that the holder looks up.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SellerViewHolder =
            SellerViewHolder(
                LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_2, parent, false)
            )

        override fun onBindViewHolder(holder: SellerViewHolder, position: Int) {
            val seller = antiquarians[position]
            holder.name.text = seller.name1
            // Zip code and city joined by a space, for example "10115 Berlin".
            holder.location.text = "${seller.zip_code} ${seller.city}"

            // The last row asks for the next page while more sellers match.
            if (position == antiquarians.size - 1 && !isLoading) {
                // total is still null until the first page has arrived, and then no further page
                // is requested. With total 45 and 20 rows, binding row 19 requests page 2; with 45
                // rows loaded nothing more is requested.
                val count = total ?: return
                if (antiquarians.size < count) {
                    page += 1
                    loadAntiquarians()
                }
            }
        }

        override fun getItemCount(): Int = antiquarians.size
    }

    companion object {
        const val TAG = "AntiquariansListFragment"
    }
}
