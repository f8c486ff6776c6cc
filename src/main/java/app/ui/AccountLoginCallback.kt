/*
 * Handles the login reply: it stores the token and profile in preferences and in ApiClient, then
 * opens a progress dialog and fetches the addresses, whose callback carries on to the cart. A
 * refused login shows an error dialog instead. The login dialog is dismissed after either reply
 * and on failure.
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

class AccountLoginCallback(
    private val preferences: SharedPreferences,
    private val accountFragment: AccountFragment,
    private val dialog: AlertDialog
) : Callback<UserLogin> {

  override fun onResponse(call: Call<UserLogin>, response: Response<UserLogin>) {
    if (response.isSuccessful) {
      Log.d(LoginFragment.TAG, "response successful")
      // hasActiveSellerAccount arrives as a number and is stored as a boolean: 0 gives false, any
      // other value true.
      val userLogin = response.body() ?: return
      // apply writes to disk asynchronously but updates the in-memory preferences at once.
      preferences.edit()
          .putString("userAuth", userLogin.userAuth)
          .putString("email", userLogin.email)
          .putString("username", userLogin.username)
          .putBoolean("hasActiveSellerAccount", userLogin.hasActiveSellerAccount != 0)
          .apply()
      // The in-memory token is set before the addresses request below is started.
      ApiClient.userAuth = userLogin.userAuth
      val email = userLogin.email
      // Not cancelable, so it stays open until dismissed. It is handed to AccountAddressesCallback
      // together with the email.
      val progressDialog = AlertDialog.Builder(accountFragment.context)
          .setView(R.layout.dialog_progress)
          .setCancelable(false)
          .show()
      // Starts asynchronously; its reply arrives later on the main thread through ApiClient's
      // callback executor, after this method has dismissed the login dialog.
      ApiClient.service
          .getAddresses()
          .enqueue(AccountAddressesCallback(accountFragment, email, progressDialog))
    } else {
      // Every non-2xx status gets the same generic login error, with no detail from the body.
      Log.d(LoginFragment.TAG, "response unsuccessful")
      AlertDialog.Builder(accountFragment.context)
          .setTitle(R.string.error)
          .setMessage(R.string.login_error)
          .setPositiveButton(android.R.string.ok, null)
          .show()
    }
    // The login dialog closes after the progress dialog or the error dialog has been shown.
    dialog.dismiss()
  }

  override fun onFailure(call: Call<UserLogin>, t: Throwable) {
    Log.d(LoginFragment.TAG, "onFailure: call.request()=[${call.request()}]", t)
    dialog.dismiss()
  }
}
