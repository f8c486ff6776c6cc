/*
 * Handles the server's answer to applying a coupon code at checkout. On success it stores the code
 * and a changed-cart flag in the default shared preferences and asks the fragment to reload the
 * cart. On a rejected response it shows an error dialog instead. The progress dialog passed in is
 * dismissed on every path, including network failure.
 */
package app.ui

import android.util.Log
import androidx.appcompat.app.AlertDialog
import androidx.preference.PreferenceManager
import de.lordenor.buchfreund.R
import de.lordenor.buchfreund.model.CouponCode
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CouponApplyCallback(
    private val fragment: CheckoutFragment,
    private val couponCode: String,
    private val dialog: AlertDialog,
) : Callback<CouponCode> {
    override fun onResponse(call: Call<CouponCode>, response: Response<CouponCode>) {
        if (response.isSuccessful) {
            Log.d(CheckoutFragment.TAG, "response successful")
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background, so the new values are visible before the following loadCart call.
            PreferenceManager.getDefaultSharedPreferences(fragment.requireContext()).edit()
                .putString("lastCouponCode", couponCode)
                .putBoolean("cartHasChanged", true)
                .apply()
            fragment.loadCart()
        } else {
            Log.d(CheckoutFragment.TAG, "response unsuccessful")
            AlertDialog.Builder(fragment.requireContext())
                .setTitle(R.string.error)
                .setMessage(R.string.coupon_code_invalid)
                .setPositiveButton(android.R.string.ok, null)
                .show()
        }
        dialog.dismiss()
    }

    override fun onFailure(call: Call<CouponCode>, t: Throwable) {
        Log.e(CheckoutFragment.TAG, "onFailure: call.request=[" + call.request() + "]", t)
        dialog.dismiss()
    }
}
