package app.ui

import android.content.Intent
import android.util.Log
import androidx.appcompat.app.AlertDialog
import de.lordenor.buchfreund.PayPalActivity
import de.lordenor.buchfreund.R
import de.lordenor.buchfreund.model.PaymentResponse
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Callback

class PayPalCallback(
        private val fragment: CheckoutFragment,
        private val dialog: AlertDialog
) : Callback<PaymentResponse> {
    override fun onResponse(
            call: retrofit2.Call<PaymentResponse>,
            response: retrofit2.Response<PaymentResponse>
    ) {
        if (response.isSuccessful) {
            Log.d(CheckoutFragment.TAG, "response successful")
            val paymentResponse = response.body() ?: return dialog.dismiss()
            // PayPalActivity reads the URL and token under these extra keys. Launching through
            // activityLauncher returns the result to the fragment.
            Intent(fragment.context, PayPalActivity::class.java).apply {
                putExtra("de.lordenor.buchfreund.PayPalURL", paymentResponse.url)
                putExtra("de.lordenor.buchfreund.PayPalToken", paymentResponse.token)
                fragment.activityLauncher.launch(this)
            }
        } else {
            Log.d(CheckoutFragment.TAG, "response unsuccessful")
            val errorBody = response.errorBody() ?: return
            // The error body can be read only once. It is expected to be a JSON object with a
            // "message" field; any other body (an HTML error page) leaves the message empty.
            val errorMessageFromServer = try {
                JSONObject(errorBody.string()).optString("message")
            } catch (e: JSONException) {
                ""
            }
            AlertDialog.Builder(fragment.requireContext())
                .setTitle(R.string.error)
                .setMessage(errorMessageFromServer)
                .setPositiveButton(android.R.string.ok, null)
                .show()
        }
        // Reached after both branches unless a missing error body returned early.
        dialog.dismiss()
    }

    override fun onFailure(call: retrofit2.Call<PaymentResponse>, t: Throwable) {
        Log.e(CheckoutFragment.TAG, "onFailure: call.request()=[${call.request()}]", t)
        dialog.dismiss()
    }
}
