/*
 * Handles the Retrofit result of a Payum payment status request for a CheckoutFragment. A captured
 * payment finishes the order, and an uncaptured one shows a "payment canceled" dialog. The
 * progress dialog passed in is dismissed after any response with a body, after an error response
 * and on failure.
 */
package app.ui

import android.util.Log
import androidx.appcompat.app.AlertDialog
import de.lordenor.buchfreund.R
import de.lordenor.buchfreund.model.PayumPaymentInfo
import retrofit2.Callback

class PayumPaymentCallback(
        private val fragment: CheckoutFragment,
        private val dialog: AlertDialog
) : Callback<PayumPaymentInfo> {
    override fun onResponse(
            call: retrofit2.Call<PayumPaymentInfo>,
            response: retrofit2.Response<PayumPaymentInfo>
    ) {
        if (response.isSuccessful) {
            Log.d(CheckoutFragment.TAG, "response successful")
            val paymentInfo = response.body() ?: return
            // A payment that is not captured is reported as canceled rather than finishing the
            // order.
            if (paymentInfo.captured) {
                CheckoutFragment.run { fragment.finishOrder() }
            } else {
                AlertDialog.Builder(fragment.requireContext())
                    .setTitle(R.string.payment_canceled)
                    .setPositiveButton(android.R.string.ok, null)
                    .show()
            }
        } else {
            // Error responses are only logged, so the user sees no message, unlike in
            // PayPalCallback.
            Log.d(CheckoutFragment.TAG, "response unsuccessful")
        }
        dialog.dismiss()
    }

    override fun onFailure(call: retrofit2.Call<PayumPaymentInfo>, t: Throwable) {
        Log.e(CheckoutFragment.TAG, "onFailure: call.request()=[${call.request()}]", t)
        dialog.dismiss()
    }
}
