/*
 * Handles the server's reply to adding a price-suggested book to the cart. It closes the progress
 * dialog first. When the server reports success, it stores the new cart count, refreshes the badge
 * and confirms with a toast. A refusal is shown as a separate dialog.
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

/**
 * The fragment supplies the context, the host activity and the log tag.
 */
class PriceSuggestionsAddToCartCallback(
    private val dialog: AlertDialog,
    private val preferences: SharedPreferences,
    private val cartFragment: UserPriceSuggestionsFragment
) : Callback<CartInfoResponse> {

    override fun onResponse(
        call: Call<CartInfoResponse>,
        response: Response<CartInfoResponse>
    ) {
        // Dismissing first closes the dialog for every response, including unsuccessful ones and a
        // null body.
        dialog.dismiss()

        if (response.isSuccessful) {
            // With a null body, nothing is stored or shown.
            response.body()?.also { cartInfoResponse ->
                if (cartInfoResponse.isSuccess) {
                    // The count comes from the server's reply, not from counting locally.
                    val editor = preferences.edit()
                    // The cart count and change flag are written together. apply() stores them
                    // asynchronously.
                    editor.putInt("cnt_books", cartInfoResponse.cntBooks).putBoolean("cartHasChanged", true).apply()

                    // This throws if the fragment is detached, and it assumes the host is
                    // MainActivity.
                    val activity = cartFragment.requireActivity() as MainActivity
                    // apply() updates the in-memory preferences at once, so a badge that reads
                    // cnt_books here already sees the new count.
                    activity.updateCartBadge()

                    Toast.makeText(cartFragment.context, R.string.article_added, Toast.LENGTH_LONG).show()
                } else {
                    // Any isSuccess false is reported as no more copies available.
                    AlertDialog.Builder(cartFragment.requireContext())
                        .setTitle(R.string.no_more_copies_available)
                        .setPositiveButton(android.R.string.ok, null)
                        .show()
                }
            }
        } else {
            // An HTTP error is only logged, and the user sees the dialog close with no message.
            Log.d(UserPriceSuggestionsFragment.TAG, "response unsuccessful")
        }
    }

    override fun onFailure(
        call: Call<CartInfoResponse>,
        t: Throwable
    ) {
        // On failure the dialog closes with only a log entry.
        Log.e(UserPriceSuggestionsFragment.TAG, "onFailure: call.request()=[${call.request()}]", t)
        // The dialog is closed after logging, so a failed request never leaves the progress dialog
        // open.
        dialog.dismiss()
    }
}
