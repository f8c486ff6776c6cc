/*
 * Handles the reply to an add-to-cart request from PriceSuggestionStatusFragment, dismissing the
 * progress dialog in every case. When the body reports success, the book count and a cart-changed
 * flag are stored, the activity's cart badge is refreshed, a toast is shown and the fragment is
 * popped. When the body reports failure, a no-more-copies dialog appears. Unsuccessful statuses
 * and transport failures are only logged.
 */
package app.ui

import android.app.AlertDialog
import android.content.SharedPreferences
import android.util.Log
import android.widget.Toast
import de.lordenor.buchfreund.MainActivity
import de.lordenor.buchfreund.R
import de.lordenor.buchfreund.model.CartInfoResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AddToCartCallback(private val dialog: AlertDialog, private val preferences: SharedPreferences,
                        private val fragment: PriceSuggestionStatusFragment) : Callback<CartInfoResponse?> {
    override fun onResponse(call: Call<CartInfoResponse?>, response: Response<CartInfoResponse?>) {
        dialog.dismiss()
        if (response.isSuccessful) {
            // A successful response with a null body ends here with nothing shown.
            val cartInfoResponse: CartInfoResponse = response.body() ?: return
            if (cartInfoResponse.isSuccess) {
                // apply() writes to disk later but updates the in-memory values at once, so reads
                // after this line see the new count.
                preferences.edit()
                    .putInt("cnt_books", cartInfoResponse.cntBooks)
                    .putBoolean("cartHasChanged", true)
                    .apply()
                (fragment.requireActivity() as MainActivity).updateCartBadge()
                val toast = Toast.makeText(fragment.context, R.string.article_added, Toast.LENGTH_LONG)
                toast.show()
                fragment.parentFragmentManager.popBackStack()
            } else {
                AlertDialog.Builder(fragment.requireContext())
                    .setTitle(R.string.no_more_copies_available)
                    .setPositiveButton(android.R.string.ok, null)
                    .show()
            }
        } else {
            Log.d(PriceSuggestionStatusFragment.TAG, "response unsuccessful")
        }
    }

    override fun onFailure(call: Call<CartInfoResponse?>, throwable: Throwable) {
        Log.e(PriceSuggestionStatusFragment.TAG, "onFailure: call.request()=[" + call.request() + "]", throwable)
        dialog.dismiss()
    }
}
