/*
 * Handles the server's answer to an add-to-wishlist request and closes the given progress dialog
 * on every path: success, error, empty body or network failure. When the server reports no error,
 * the wishlists are fetched again into the nested books fragment if one is found, and a toast
 * confirms the add. Otherwise the server's message is shown in an error dialog.
 */
package app.ui

import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import de.lordenor.buchfreund.R
import de.lordenor.buchfreund.model.WishlistResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class WishlistAddCallback(private val fragment: BookResultsFragment, private val dialog: AlertDialog) : Callback<WishlistResponse> {
    override fun onResponse(call: Call<WishlistResponse>, response: Response<WishlistResponse>) {
        if (response.isSuccessful) {
            Log.d(BookResultsFragment.tag, "response successful")
            val wishlistResponse: WishlistResponse? = response.body()
            // This dismisses the dialog and returns in one step, so the dismiss at the end is
            // skipped when the body is missing.
            wishlistResponse ?: return dialog.dismiss()
            if (!wishlistResponse.error) {
                val booksFragment = fragment.findBooksFragment()
                if (booksFragment != null) {
                    ApiClient.service.getWishlists().enqueue(BooksCallback(booksFragment))
                }
                Toast.makeText(fragment.getContext(), R.string.added_to_wishlist, Toast.LENGTH_SHORT).show()
            } else {
                val builder = AlertDialog.Builder(fragment.requireContext())
                builder.setTitle(R.string.error)
                builder.setMessage(wishlistResponse.message)
                builder.setPositiveButton(android.R.string.ok, null)
                builder.show()
            }
        } else {
            Log.d(BookResultsFragment.tag, "response unsuccessful")
        }
        dialog.dismiss()
    }

    override fun onFailure(call: Call<WishlistResponse>, t: Throwable) {
        Log.e(BookResultsFragment.tag, "onFailure: call.request()=[" + call.request() + "]", t)
        dialog.dismiss()
    }
}
