/*
 * Shows the outcome of a password reset request started from LoginFragment. A successful response
 * that has a body opens an alert, and the body's error flag chooses between the success and error
 * messages. Unsuccessful statuses and network failures are only logged before the progress dialog
 * is closed.
 */
package app.ui

import android.app.AlertDialog
import android.util.Log
import de.lordenor.buchfreund.R
import de.lordenor.buchfreund.model.PasswordReset
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PasswordResetCallback(private val fragment: LoginFragment, private val dialog: AlertDialog) : Callback<PasswordReset?> {
    override fun onResponse(call: Call<PasswordReset?>, response: Response<PasswordReset?>) {
        if (response.isSuccessful) {
            Log.d(LoginFragment.TAG, "response successful")
            val passwordReset: PasswordReset? = response.body()
            // A successful response without a body returns here, before any alert is built.
            passwordReset ?: return
            AlertDialog.Builder(fragment.getContext())
                .setTitle(R.string.reset_password)
                .setMessage(if (!passwordReset.error) R.string.reset_password_success else R.string.reset_password_error)
                .setPositiveButton(android.R.string.ok, null)
                .show()
        } else {
            Log.d(LoginFragment.TAG, "response unsuccessful")
        }
        dialog.dismiss()
    }

    override fun onFailure(call: Call<PasswordReset?>, t: Throwable) {
        Log.e(LoginFragment.TAG, "onFailure: call.request()=[" + call.request() + "]", t)
        dialog.dismiss()
    }
}
