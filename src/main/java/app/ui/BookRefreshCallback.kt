/*
 * Refreshes one book's details from the server and redraws its row; an empty body, a non-2xx
 * status or a failure leaves the book and the list unchanged.
 */
package app.ui

import android.util.Log
import androidx.recyclerview.widget.RecyclerView
import de.lordenor.buchfreund.model.Book
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class BookRefreshCallback(
    private val book: Book,
    private val adapter: RecyclerView.Adapter<*>,
    private val pos: Int
) : Callback<Book> {

  override fun onResponse(call: Call<Book>, response: Response<Book>) {
    if (response.isSuccessful) {
      // An empty body returns without touching the book or the adapter.
      val refreshedBook = response.body() ?: return
      // Updated in place, so every holder of this Book object sees the refreshed details.
      book.copyDetailsFrom(refreshedBook)
      // Redraws only the row at pos, the position given when the request was made.
      adapter.notifyItemChanged(pos)
    } else {
      // A non-2xx status leaves the row as drawn.
      Log.d(UserPriceSuggestionsFragment.TAG, "response unsuccessful")
    }
  }

  override fun onFailure(call: Call<Book>, t: Throwable) {
    // Only logged. The book keeps its previous details.
    Log.d(UserPriceSuggestionsFragment.TAG, "onFailure: call.request()=[${call.request()}]", t)
  }
}
