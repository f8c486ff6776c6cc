/*
 * Finishes removing the coupon from the cart list: a 2xx reply deletes lastCouponCode from the
 * preferences and reloads the cart, and every path closes the progress dialog.
 */
package app.ui

import android.util.Log
import androidx.appcompat.app.AlertDialog
import androidx.preference.PreferenceManager
import de.lordenor.buchfreund.ShoppingCartListFragment
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * File-private, kept apart from the TAG in CartCouponApplyCallback.kt, which has the same value.
 */
private const val TAG = "ShoppingCartListFragment"

/**
 * Handles the result of removing a coupon code
 */
class CartCouponRemoveCallback(private val fragment: ShoppingCartListFragment, private val dialog: AlertDialog) : Callback<Void> {
  /**
   * The dialog is dismissed either way. Unlike applying a code, an unsuccessful removal shows no
   * message.
   */
  override fun onResponse(call: Call<Void>, response: Response<Void>) {
    // The response type is Void, so only the status matters; there is no body to read.
    if (response.isSuccessful) {
      Log.d(TAG, "response successful")
      // Remove the couponCode from the preferences
      PreferenceManager.getDefaultSharedPreferences(fragment.requireContext()).edit().remove("lastCouponCode").apply()
      // Refresh the shopping cart list
      fragment.loadCarts()
    } else {
      // No reload and no change to the preferences follow a non-2xx status.
      Log.d(TAG, "response unsuccessful")
    }
    // Hide the dialog
    dialog.dismiss()
  }

  /**
   * On failure the stored coupon code is kept.
   */
  override fun onFailure(call: Call<Void>, t: Throwable) {
    Log.e(TAG, "onFailure: call.request=[${call.request()}]", t)
    // Hide the dialog
    dialog.dismiss()
  }
}
