/*
 * Handles the server's reply to an address change started from AddressBookFragment, while a
 * progress dialog stays open. If the reply succeeds and is not flagged as an error, it starts a
 * new getAddresses request handled by AddressesCallback. If it is flagged, the server's message is
 * shown in an alert. Every path dismisses the passed dialog.
 */
package app.ui

import android.app.AlertDialog
import android.util.Log
import de.lordenor.buchfreund.R
import de.lordenor.buchfreund.model.AddressResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AddressCallback(
    private val fragment: AddressBookFragment,
    private val dialog: AlertDialog
) : Callback<AddressResponse> {
    override fun onResponse(
        call: Call<AddressResponse>,
        response: Response<AddressResponse>
    ) {
        if (response.isSuccessful) {
            Log.d(AddressBookFragment.TAG, "response successful")
            // An empty body dismisses the dialog itself, because the early return skips the
            // dismiss at the end.
            val addressResponse = response.body() ?: return dialog.dismiss()
            if (!addressResponse.error) {
                // Refresh list
                ApiClient.service.getAddresses()
                    .enqueue(app.ui.AddressesCallback(fragment))
            } else {
                AlertDialog.Builder(fragment.context)
                    .setTitle(R.string.error)
                    .setMessage(addressResponse.message)
                    .setPositiveButton(android.R.string.ok, null)
                    .show()
            }
        } else {
            // A non-2xx status is only logged, and the user sees nothing but the dialog closing.
            Log.d(AddressBookFragment.TAG, "response unsuccessful")
        }
        dialog.dismiss()
    }

    override fun onFailure(call: Call<AddressResponse>, t: Throwable) {
        Log.e(AddressBookFragment.TAG, "onFailure: call.request()=[${call.request()}]", t)
        dialog.dismiss()
    }
}
