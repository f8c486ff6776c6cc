/*
 * Receives the result of an add-to-wishlist request from Retrofit, which calls either onResponse
 * or onFailure. A successful reply with a body is branched on its error flag. With no error, the
 * host activity re-syncs its wishlists and a short toast appears; with an error, an alert shows
 * the server's message. Every path ends by dismissing the progress dialog passed in, so the caller
 * shows it before enqueuing the call.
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
 * Handles the server reply to an add-to-wishlist request started from SearchResultsFragment and
 * closes its progress dialog.
 */
class SearchResultsWishlistAddCallback(
        val resultsFragment: SearchResultsFragment,
        val dialog: AlertDialog
) : Callback<WishlistResponse?> {
    override fun onResponse(call: Call<WishlistResponse?>, response: Response<WishlistResponse?>) {
        if (response.isSuccessful) {
            Log.d(SearchResultsFragment.TAG, "response successful")
            // A successful status with no body dismisses the dialog and returns here, skipping the
            // rest of the method.
            val body = response.body() ?: return dialog.dismiss()
            body.apply {
                    // On success, the wishlists are re-synced so the local copy matches the
                    // server. This assumes the host is MainActivity.
                    if (!error) {
                        (resultsFragment.activity as MainActivity)
                            .syncWishlists(null)

                        Toast.makeText(
                            resultsFragment.context,
                            R.string.added_to_wishlist,
                            Toast.LENGTH_SHORT)
                            .show()
                    } else {
                        // A server-side error is shown with the message the server returned.
                        AlertDialog.Builder(resultsFragment.context)
                            .setTitle(R.string.error)
                            .setMessage(message)
                            .setPositiveButton(android.R.string.ok, null)
                            .show()
                    }
                }
        } else {
            // A non-2xx status is only logged; the user sees the dialog close with no message.
            Log.d(SearchResultsFragment.TAG, "response unsuccessful")
        }
        // Closes the non-cancelable progress dialog that was opened before the request.
        dialog.dismiss()
    }

    override fun onFailure(call: Call<WishlistResponse?>, t: Throwable) {
        Log.d(SearchResultsFragment.TAG, "onFailure: call.request()=[" + call.request() + "]", t)
        dialog.dismiss()
    }
}
