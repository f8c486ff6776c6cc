/*
 * Handles the server's answer to an address save started from AddressFragment. An answer without
 * the error flag closes the address screen and, when an AddressBookFragment is present, reloads
 * the address list through AddressesCallback. A flagged error is shown in an alert that carries
 * the server's message.
 */
package app.ui

import android.app.AlertDialog
import android.util.Log
import de.lordenor.buchfreund.R
import de.lordenor.buchfreund.model.AddressResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AddressSaveCallback(
    private val fragment: AddressFragment,
    private val dialog: AlertDialog
) : Callback<AddressResponse> {

    override fun onResponse(call: Call<AddressResponse>, response: Response<AddressResponse>) {
        if (response.isSuccessful) {
            Log.d(AddressFragment.TAG, "response successful")
            val addressResponse = response.body() ?: return
            if (!addressResponse.error) {
                fragment.parentFragmentManager.popBackStack()
                // The lookup only searches fragments of the same manager; if no
                // AddressBookFragment is found there, no reload is requested.
                val addressBookFragment = fragment.parentFragmentManager.fragments
                    .firstOrNull { it is AddressBookFragment } as? AddressBookFragment
                addressBookFragment?.let {
                    ApiClient.service.getAddresses().enqueue(AddressesCallback(it))
                }
            } else {
                AlertDialog.Builder(fragment.context)
                    .setTitle(R.string.error)
                    .setMessage(addressResponse.message)
                    .setPositiveButton(android.R.string.ok, null)
                    .show()
            }
        } else {
            Log.d(AddressFragment.TAG, "response unsuccessful")
        }
        dialog.dismiss()
    }

    override fun onFailure(call: Call<AddressResponse>, t: Throwable) {
        Log.e(AddressFragment.TAG, "onFailure: call.request()=[${call.request()}]", t)
        dialog.dismiss()
    }
}
