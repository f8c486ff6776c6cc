/*
 * Receives the reply to a wishlist change for a ShoppingCartListFragment and always closes the
 * progress dialog it was given. This happens on a null body, an error flagged in the body,
 * success, an unsuccessful HTTP status and a network failure alike. On success the activity
 * resyncs its wishlists and a toast shows the given message; a body error shows the server's
 * message in a dialog.
 */
package app.ui

import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import de.lordenor.buchfreund.MainActivity
import de.lordenor.buchfreund.R
import de.lordenor.buchfreund.ShoppingCartListFragment
import de.lordenor.buchfreund.model.WishlistResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Handles the reply to adding a cart item to the wishlist (or, with [message], another wishlist
 * change of a cart item) and closes the progress dialog it was given.
 */
class WishlistCallback(
    private val fragment: ShoppingCartListFragment,
    private val dialog: AlertDialog,
    private val message: Int = R.string.added_to_wishlist
): Callback<WishlistResponse> {

    override fun onResponse(call: Call<WishlistResponse>, response: Response<WishlistResponse>) {
        if (response.isSuccessful) {
            Log.d("ShoppingCartListFragment", "response successful")
            // Returning the dismiss call closes the dialog and skips the dismiss at the end, so it
            // is not called twice.
            val body = response.body() ?: return dialog.dismiss()
            // A successful HTTP reply can still carry an error flag, and then nothing is synced.
            if (body.error) {
                AlertDialog.Builder(fragment.requireContext())
                    .setTitle(R.string.error)
                    .setMessage(body.message)
                    .setPositiveButton(android.R.string.ok, null)
                    .show()
            } else {
                (fragment.activity as MainActivity).syncWishlists(null)
                // message is a string resource id, which defaults to the added-to-wishlist text.
                Toast.makeText(fragment.context, message, Toast.LENGTH_SHORT).show()
            }
        } else {
            Log.d("ShoppingCartListFragment", "response unsuccessful")
        }
        // This runs after both body branches and after an unsuccessful status, which is only
        // logged.
        dialog.dismiss()
    }

    override fun onFailure(call: Call<WishlistResponse>, t: Throwable) {
        Log.e("ShoppingCartListFragment", "onFailure: call.request()=[${call.request()}]", t)
        dialog.dismiss()
    }
}
