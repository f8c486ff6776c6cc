/*
 * Handles the address list fetched after a login. On success it stores the list as Gson JSON under
 * "addressesJSON" in the default shared preferences. It then pops the login fragment off the
 * parent back stack and calls onLoginSuccess on a StartLayoutFragment, if the parent manager holds
 * one. The progress dialog is dismissed after a handled response, after an HTTP error and after a
 * transport failure.
 */
package app.ui

import android.app.AlertDialog
import android.util.Log
import androidx.preference.PreferenceManager
import com.google.gson.Gson
import de.lordenor.buchfreund.StartLayoutFragment
import de.lordenor.buchfreund.model.Address
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AddressListCallback(
    private val fragment: LoginFragment,
    private val dialog: AlertDialog
) : Callback<List<Address>> {
    override fun onResponse(call: Call<List<Address>>, response: Response<List<Address>>) {
        if (response.isSuccessful) {
            Log.d(LoginFragment.TAG, "response successful")
            val addresses = response.body() ?: return
            // Transfer addresses to local store
            val newJSON = Gson().toJson(addresses)
            // apply() writes to disk in the background, but the in-memory preferences show the new
            // JSON at once, so later reads already see the addresses.
            PreferenceManager.getDefaultSharedPreferences(fragment.requireContext())
                .edit()
                .putString("addressesJSON", newJSON)
                .apply()
            // Success, go back to parent fragment
            fragment.parentFragmentManager.popBackStack()
            // The safe cast inside also means nothing is called when no StartLayoutFragment is
            // found.
            fragment.parentFragmentManager.fragments
                .find { fragment -> fragment is StartLayoutFragment }
                .also {
                (it as? StartLayoutFragment)?.onLoginSuccess()
            }
        } else {
            // A non-2xx status leaves the login fragment in place and only logs.
            Log.d(LoginFragment.TAG, "response unsuccessful")
        }
        dialog.dismiss()
    }

    override fun onFailure(call: Call<List<Address>>, t: Throwable) {
        Log.e(LoginFragment.TAG, "onFailure: call.request()=[${call.request()}]", t)
        dialog.dismiss()
    }

}
