/*
 * A 2xx reply with no body, or with a body that reports success, finishes the order. Both refusal
 * paths show their message through showError.
 */
package app.ui

import android.util.Log
import androidx.appcompat.app.AlertDialog
import de.lordenor.buchfreund.R
import de.lordenor.buchfreund.model.CartInfoResponse
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Handles the result of buying a cart without PayPal. A purchase the server accepts finishes the
 * order; a refused one shows the server's message. The progress dialog is dismissed on every
 * outcome.
 */
class CartErrorCallback(
        private val fragment: CheckoutFragment,
        private val dialog: AlertDialog
) : Callback<CartInfoResponse> {
    override fun onResponse(call: Call<CartInfoResponse>, response: Response<CartInfoResponse>) {
        if (response.isSuccessful) {
            Log.d(CheckoutFragment.TAG, "response successful")
            // A missing body is treated like an accepted purchase and finishes the order.
            val cartInfoResponse = response.body()
            // A 2xx reply can still refuse the purchase; its message is then shown.
            if (cartInfoResponse == null || cartInfoResponse.isSuccess) {
                CheckoutFragment.run { fragment.finishOrder() }
            } else {
                showError(cartInfoResponse.message)
            }
        } else {
            Log.d(CheckoutFragment.TAG, "response unsuccessful")
            // The error body is expected to be a JSON object with a "message" field; any other body
            // (an HTML error page) leaves the message empty.
            val errorBody = response.errorBody()?.string()
            // string() consumes the error body, so it can be read only once. Example:
            // {"message":"Sold out"} gives "Sold out". An HTML page throws a JSONException, which
            // runCatching turns into "". A JSON object without message gives "" from optString.
            val message = if (errorBody.isNullOrEmpty()) "" else runCatching { JSONObject(errorBody).optString("message") }.getOrDefault("")
            // An empty message still shows the dialog, with only the error title.
            showError(message)
        }
        dialog.dismiss()
    }

    /**
     * A network failure closes the dialog without showing any message.
     */
    override fun onFailure(call: Call<CartInfoResponse>, t: Throwable) {
        Log.e(CheckoutFragment.TAG, "onFailure: call.request()=[${call.request()}]", t)
        dialog.dismiss()
    }

    /**
     * Used by both refusal paths; the title is always the generic error string.
     */
    private fun showError(message: String) {
        AlertDialog.Builder(fragment.requireContext())
            .setTitle(R.string.error)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }
}
