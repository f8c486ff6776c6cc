/*
 * Handles the reply to adding a book to the cart. An accepted add stores the new book count,
 * refreshes the cart badge and shows a toast; a refused one shows a dialog. The progress dialog is
 * dismissed on every path, including an empty body.
 */
package app.ui

import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.preference.PreferenceManager
import de.lordenor.buchfreund.BookDetailsFragment
import de.lordenor.buchfreund.MainActivity
import de.lordenor.buchfreund.R
import de.lordenor.buchfreund.model.CartInfoResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class BookDetailsAddToCartCallback(
    private val fragment: BookDetailsFragment,
    private val dialog: AlertDialog) :
    Callback<CartInfoResponse?> {

  override fun onResponse(call: Call<CartInfoResponse?>, response: Response<CartInfoResponse?>) {
    if (response.isSuccessful) {
      Log.d("BookDetailsFragment", "response successful")
      // An empty body dismisses and returns at once, skipping both the toast and the refusal
      // dialog.
      val cartInfoResponse = response.body() ?: return dialog.dismiss()
      // A successful HTTP reply can still report failure. That case is shown as no more copies
      // being available.
      if (cartInfoResponse.isSuccess) {
        // The count is written first. apply updates memory at once, so updateCartBadge reads the
        // new cnt_books. cartHasChanged flags the cart as changed.
        PreferenceManager.getDefaultSharedPreferences(fragment.requireActivity())
            .edit()
            .putInt("cnt_books", cartInfoResponse.cntBooks)
            .putBoolean("cartHasChanged", true)
            .apply()
        (fragment.requireActivity() as MainActivity).updateCartBadge()
        Toast.makeText(fragment.context, R.string.article_added, Toast.LENGTH_LONG).show()
      } else {
        AlertDialog
            .Builder(fragment.requireContext())
            .setMessage(R.string.no_more_copies_available)
            .setPositiveButton(android.R.string.ok, null)
            .show()
      }
    } else {
      // A non-2xx status neither updates the count nor shows anything; only the log notes it.
      Log.d("BookDetailsFragment", "response unsuccessful")
    }
    dialog.dismiss()
  }

  /**
   * A network failure is only logged; the stored count and the badge stay as they were.
   */
  override fun onFailure(call: Call<CartInfoResponse?>, t: Throwable) {
    Log.d("BookDetailsFragment", "onFailure: call.request()=[${call.request()}]", t)
    dialog.dismiss()
  }
}
