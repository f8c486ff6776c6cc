/*
 * Handles the server's answer to removing the coupon. On success it deletes the stored coupon
 * code, flags the cart as changed and reloads it. An unsuccessful response or a network failure is
 * only logged and shows the user nothing. The progress dialog is dismissed in every case.
 */
package app.ui

import android.util.Log
import androidx.appcompat.app.AlertDialog
import androidx.preference.PreferenceManager
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CouponRemoveCallback(
    private val fragment: CheckoutFragment,
    private val dialog: AlertDialog,
) : Callback<Void> {
    override fun onResponse(call: Call<Void>, response: Response<Void>) {
        if (response.isSuccessful) {
            Log.d(CheckoutFragment.TAG, "response successful")
            PreferenceManager.getDefaultSharedPreferences(fragment.requireContext()).edit()
                .remove("lastCouponCode")
                .putBoolean("cartHasChanged", true)
                .apply()
            fragment.loadCart()
        } else {
            Log.d(CheckoutFragment.TAG, "response unsuccessful")
        }
        dialog.dismiss()
    }

    override fun onFailure(call: Call<Void>, t: Throwable) {
        Log.e(CheckoutFragment.TAG, "onFailure: call.request=[" + call.request() + "]", t)
        dialog.dismiss()
    }
}
