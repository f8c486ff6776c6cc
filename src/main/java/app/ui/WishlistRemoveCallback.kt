/*
 * Handles the reply to a remove-from-wishlist call. On success it re-syncs the wishlists through
 * MainActivity and shows a short toast. On a server-reported error it shows an alert with the
 * server's message. The progress dialog passed in is dismissed on every path, including a
 * transport failure, so the caller only has to show it before enqueuing the call.
 */
package app.ui

import android.app.AlertDialog
import android.util.Log
import android.widget.Toast
import de.lordenor.buchfreund.MainActivity
import de.lordenor.buchfreund.R
import de.lordenor.buchfreund.model.WishlistResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Handles the server reply to a remove-from-wishlist request started from SearchResultsFragment
 * and closes its progress dialog.
 */
class WishlistRemoveCallback(
        val resultsFragment: SearchResultsFragment,
        val dialog: AlertDialog
) : Callback<WishlistResponse> {
    /**
     * isSuccessful reflects the HTTP status only, so the body's error flag is checked separately.
     * A successful reply with a null body shows nothing, and a non-2xx reply is only logged.
     */
    override fun onResponse(call: Call<WishlistResponse>, response: Response<WishlistResponse>) {
        if (response.isSuccessful) {
            Log.d(SearchResultsFragment.TAG, "response successful")
            val body = response.body()
            if (body != null && !body.error) {
                // The local copy is re-synced with the server's wishlists.
                (resultsFragment.activity as MainActivity).syncWishlists(null)
                Toast.makeText(resultsFragment.context, R.string.removed_from_wishlist, Toast.LENGTH_SHORT).show()
            } else if (body != null) {
                // A server-side error is shown with the message the server returned.
                AlertDialog.Builder(resultsFragment.context)
                    .setTitle(R.string.error)
                    .setMessage(body.message)
                    .setPositiveButton(android.R.string.ok, null)
                    .show()
            }
        } else {
            Log.d(SearchResultsFragment.TAG, "response unsuccessful")
        }
        dialog.dismiss()
    }

    /**
     * Retrofit calls this when no usable response was obtained; logging the request identifies
     * which call failed.
     */
    override fun onFailure(call: Call<WishlistResponse>, t: Throwable) {
        Log.e(SearchResultsFragment.TAG, "onFailure: call.request()=[${call.request()}]", t)
        dialog.dismiss()
    }
}
