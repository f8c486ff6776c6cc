/*
 * Finishes applying a coupon typed in the cart list: only a 2xx reply stores the code under
 * lastCouponCode and reloads the cart, and the progress dialog closes on every path.
 */
package app.ui

import android.util.Log
import androidx.appcompat.app.AlertDialog
import androidx.preference.PreferenceManager
import de.lordenor.buchfreund.R
import de.lordenor.buchfreund.ShoppingCartListFragment
import de.lordenor.buchfreund.model.CouponCode
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * File-private, so it doesn't clash with the TAG of the same name in CartCouponRemoveCallback.kt.
 */
private const val TAG = "ShoppingCartListFragment"

/**
 * Handles the result of applying a coupon code
 */
class CartCouponApplyCallback(private val fragment: ShoppingCartListFragment, private val couponCode: String, private val dialog: AlertDialog) : Callback<CouponCode> {
  /**
   * The progress dialog is dismissed on every response. The code is saved and the cart refreshed
   * only on a 2xx; any other status shows an error dialog instead.
   */
  override fun onResponse(call: Call<CouponCode>, response: Response<CouponCode>) {
    // The body is not read; a 2xx status alone counts as acceptance.
    if (response.isSuccessful) {
      // apply updates the in-memory preferences at once, so a read of lastCouponCode during the
      // reload below already sees this code.
      Log.d(TAG, "response successful")
      // Save the couponCode into preferences
      PreferenceManager.getDefaultSharedPreferences(fragment.requireContext()).edit().putString("lastCouponCode", couponCode).apply()
      // Refresh the shopping cart list
      fragment.loadCarts()
    } else {
      Log.d(TAG, "response unsuccessful")
      // Display a dialog saying the coupon code was invalid
      AlertDialog.Builder(fragment.requireContext()).apply {
        setTitle(R.string.error)
        setMessage(R.string.coupon_code_invalid)
        setPositiveButton(android.R.string.ok, null)
      }.show()
    }
    // Hide the dialog
    dialog.dismiss()
  }

  /**
   * A network or conversion failure is only logged. No error dialog is shown and the stored coupon
   * code stays as it was.
   */
  override fun onFailure(call: Call<CouponCode>, t: Throwable) {
    Log.e(TAG, "onFailure: call.request=[${call.request()}]", t)
    // Hide the dialog
    dialog.dismiss()
  }
}
