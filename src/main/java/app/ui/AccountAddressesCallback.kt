/*
 * Second step after login: a successful reply caches the addresses, opens a new progress dialog
 * and requests the cart with the stored cart UUID, country and coupon, handing that dialog to
 * CartCallback. The dialog it was given is dismissed on every path.
 */
package app.ui

import android.app.AlertDialog
import android.util.Log
import androidx.preference.PreferenceManager
import com.google.gson.Gson
import de.lordenor.buchfreund.R
import de.lordenor.buchfreund.model.Address
import de.lordenor.buchfreund.model.CartRequest
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Stores the fetched addresses, then creates the cart and hands the next step to CartCallback
 * along with a new progress dialog.
 */
class AccountAddressesCallback(private val fragment: AccountFragment, private val email: String, private val dialog: AlertDialog) :
    Callback<List<Address>> {
    override fun onResponse(call: Call<List<Address>>, response: Response<List<Address>>) {
        if (response.isSuccessful) {
            Log.d(AccountFragment.TAG, "response successful")
            // An empty body dismisses the dialog and returns before any cart request; dismiss
            // returns Unit, which lets it stand as the Elvis result.
            val addresses = response.body() ?: return dialog.dismiss()

            // Cached as a JSON string under "addressesJSON".
            PreferenceManager.getDefaultSharedPreferences(fragment.requireContext()).edit().putString("addressesJSON", Gson().toJson(addresses)).apply()

            // Not cancelable; it is passed to CartCallback below, which owns it from then on.
            val progressDialog = AlertDialog.Builder(fragment.context)
                .setView(R.layout.dialog_progress)
                .setCancelable(false)
                .show()

            // The same default preferences the addresses were just written to, read here for the
            // cart request.
            val prefs = PreferenceManager.getDefaultSharedPreferences(fragment.requireContext())

            // With nothing saved earlier, country_id falls back to 1 and the UUID and coupon code
            // to null.
            val request = CartRequest(
                uuid = prefs.getString("shoppingCartUUID", null),
                cart_id = fragment.cartId,
                country_id = prefs.getInt("lastCountryId", 1),
                coupon_code = prefs.getString("lastCouponCode", null))
            ApiClient.service.getCarts(request).enqueue(CartCallback(fragment, email, prefs, progressDialog))
        } else
            Log.d(AccountFragment.TAG, "response unsuccessful")

        // The dialog passed in is closed after both successful and unsuccessful responses, as in
        // onFailure.
        dialog.dismiss()
    }

    /**
     * A network or conversion failure skips the cart request; only the log records it.
     */
    override fun onFailure(call: Call<List<Address>>, t: Throwable) {
        Log.e(AccountFragment.TAG, "onFailure: call.request()=[" + call.request() + "]", t)
        dialog.dismiss()
    }
}
