/*
 * Turns the payment activity's result into a server-side check. The token from the result's data
 * is sent to the shop while a modal progress dialog shows, and PayumPaymentCallback receives both
 * the fragment and that dialog. Every type value takes the same branch.
 */
package app.common

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.appcompat.app.AlertDialog
import app.ui.ApiClient
import app.ui.CheckoutFragment
import app.ui.PayumPaymentCallback
import de.lordenor.buchfreund.R

/**
 * Receives the result of PayPalActivity; [type] 2 expects a [CheckoutFragment]. The payment token
 * comes back as the extra "de.lordenor.buchfreund.PayPalToken"; the shop is then asked whether
 * the payment was captured, and PayumPaymentCallback finishes the order or reports the cancel.
 */
class RefreshListener(private val target: Any, private val type: Int) : ActivityResultCallback<ActivityResult> {
    override fun onActivityResult(result: ActivityResult) {
        when (type) {
            else -> {
                val fragment = target as CheckoutFragment
                // Without a token there is no payment to check.
                val token = result.data?.getStringExtra("de.lordenor.buchfreund.PayPalToken") ?: return
                // Not cancelable, so the user cannot close it while the check runs; nothing in
                // this method dismisses it.
                val dialog = AlertDialog.Builder(fragment.requireContext())
                    .setView(R.layout.dialog_progress)
                    .setCancelable(false)
                    .show()
                ApiClient.service.checkPayPalPayment(token).enqueue(PayumPaymentCallback(fragment, dialog))
            }
        }
    }
}
