/*
 * Receives a list of books from a Retrofit call and, when it is non-empty, shows it as a
 * horizontal list in the SellerFragment and makes the title and list visible. Failures and
 * unsuccessful responses are only logged and change no view.
 */
package app.ui

import android.util.Log
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import de.lordenor.buchfreund.model.Book
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ItemsCallback(private val fragment: SellerFragment) : Callback<List<Book>> {
    override fun onResponse(call: Call<List<Book>>, response: Response<List<Book>>) {
        if (response.isSuccessful) {
            Log.d(SellerFragment.TAG, "response successful")
            // A successful response with no body ends here without touching the views.
            val items = response.body() ?: return
            // The response can arrive after the fragment has been removed, so nothing is drawn
            // once it is no longer added.
            if (!fragment.isAdded) return
            // An empty list leaves titleView and recyclerView in whatever state the layout gave
            // them.
            if (items.isNotEmpty()) {
                fragment.binding!!.apply {
                    val context = fragment.context
                    recyclerView.layoutManager =
                        LinearLayoutManager(
                            context,
                            RecyclerView.HORIZONTAL,
                            false
                        )
                    // BookListAdapter is an inner class, so it is created through the fragment
                    // instance.
                    val adapter = fragment.BookListAdapter(items)
                    recyclerView.adapter = adapter
                    titleView.visibility = View.VISIBLE
                    recyclerView.visibility = View.VISIBLE
                }
            }
        } else {
            Log.d(SellerFragment.TAG, "response unsuccessful")
        }
    }

    override fun onFailure(call: Call<List<Book>>, t: Throwable) {
        Log.e(SellerFragment.TAG, "onFailure: call.request()=[${call.request()}]", t)
    }
}
