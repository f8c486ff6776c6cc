/*
 * Handles the reply to a login request. On a successful response with a body, it stores the
 * returned credentials in shared preferences, sets the token on ApiClient, and opens a second
 * progress dialog for an address-list request handled by AddressListCallback. An unsuccessful
 * response shows an error dialog instead. In every case, including a network failure, the progress
 * dialog passed in by the caller is dismissed.
 */
package app.ui

import android.app.AlertDialog
import android.content.SharedPreferences
import android.util.Log
import de.lordenor.buchfreund.R
import de.lordenor.buchfreund.model.UserLogin
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class LoginCallback(
    private val preferences: SharedPreferences,
    private val loginFragment: LoginFragment,
    private val dialog: AlertDialog
) : Callback<UserLogin> {

    override fun onResponse(call: Call<UserLogin?>, response: Response<UserLogin?>) {
        if (response.isSuccessful) {
            Log.d(LoginFragment.TAG, "response successful")
            // A successful response without a body stores nothing and only dismisses the dialog
            // through the elvis return. The seller flag is stored as a Boolean, so any nonzero
            // value becomes true and 0 becomes false.
            response.body()?.let { userLogin ->
                preferences
                    .edit()
                    .putString("userAuth", userLogin.userAuth)
                    .putString("email", userLogin.email)
                    .putString("username", userLogin.username)
                    .putBoolean(
                        "hasActiveSellerAccount",
                        userLogin.hasActiveSellerAccount != 0
                    )
                    .apply()

                ApiClient.userAuth = userLogin.userAuth
                // This dialog is owned by the address request; the constructor's dialog is still
                // dismissed below once this request is queued.
                AlertDialog.Builder(loginFragment.context)
                    .setView(R.layout.dialog_progress)
                    .setCancelable(false)
                    .show()
                    .let { dialog ->
                        val call = ApiClient.service.getAddresses()
                        call.enqueue(AddressListCallback(loginFragment, dialog))
                    }
            } ?: return dialog.dismiss()
        } else {
            Log.d(LoginFragment.TAG, "response unsuccessful")
            AlertDialog.Builder(loginFragment.context)
                .setTitle(R.string.error)
                .setMessage(R.string.login_error)
                .setPositiveButton(android.R.string.ok, null)
                .show()
        }
        dialog.dismiss()
    }

    /**
     * A transport or conversion failure is only logged; unlike an unsuccessful response, no error
     * dialog is shown.
     */
    override fun onFailure(call: Call<UserLogin?>, t: Throwable) {
        Log.e(LoginFragment.TAG, "onFailure: call.request()=[${call.request()}]", t)
        dialog.dismiss()
    }
}
