/*
 * Shows whether a password reset was accepted and closes the progress dialog; an unsuccessful HTTP
 * status or a network failure is only logged.
 */
package app.ui

import android.app.AlertDialog
import android.util.Log
import de.lordenor.buchfreund.R
import de.lordenor.buchfreund.model.PasswordReset
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class AccountPasswordResetCallback (private val fragment: AccountFragment, private val dialog: AlertDialog) : Callback<PasswordReset> {

    /**
     * The result dialog's message follows the body's error flag: false picks the success text,
     * true the error text.
     */
    override fun onResponse(call: Call<PasswordReset>, response: Response<PasswordReset>) {
        if (response.isSuccessful) {
            Log.d(AccountFragment.TAG, "response successful")

            // An empty body returns at once, before the result dialog is built.
            val passwordReset = response.body() ?: return
            // Success is reported through isError inside a successful body. Both outcomes show the
            // same titled dialog with a different message.
            AlertDialog.Builder(fragment.context)
                    .setTitle(R.string.reset_password)
                    .setMessage(if (!passwordReset.error) R.string.reset_password_success else R.string.reset_password_error)
                    .setPositiveButton(android.R.string.ok, null)
                    .show()
        }
        else {
            // A non-2xx status shows nothing to the user; only the log records it.
            Log.d(AccountFragment.TAG, "response unsuccessful")
        }
        // Reached after the result dialog is shown or an unsuccessful response is logged.
        dialog.dismiss()
    }

    override fun onFailure(call: Call<PasswordReset>, t: Throwable) {
        Log.e(AccountFragment.TAG, "onFailure: call.request()=[${call.request()}]", t)
        // Failures only log; no message is shown.
        dialog.dismiss()

    }
}
