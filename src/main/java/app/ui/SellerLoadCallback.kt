/*
 * Opens a SellerFragment over the shopping cart once a seller has been fetched. The Seller body is
 * turned back into JSON with Gson and passed to SellerFragment.factory. The new fragment is added
 * to frame_shopping_cart on the back stack, so Back returns to the cart. The loading dialog is
 * closed after a failure, an HTTP error, an empty body or a shown seller.
 */
package app.ui

import android.util.Log
import com.google.gson.Gson
import de.lordenor.buchfreund.R
import de.lordenor.buchfreund.ShoppingCartListFragment
import de.lordenor.buchfreund.model.Seller
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SellerLoadCallback(
    private val fragment: ShoppingCartListFragment,
    private val dialog: androidx.appcompat.app.AlertDialog
) : Callback<Seller> {

    override fun onResponse(call: Call<Seller>, response: Response<Seller>) {
        if (response.isSuccessful) {
            Log.d(TAG, "response successful")
            val body = response.body() ?: return dialog.dismiss()
            // The fragment gets its data as a JSON string, not as the Seller object.
            val jsonModel = Gson().toJson(body)
            val sellerFragment = SellerFragment.factory.newInstance(jsonModel, 4)
            fragment.parentFragmentManager
                .beginTransaction()
                .add(R.id.frame_shopping_cart, sellerFragment)
                .addToBackStack(null)
                .commit()
        } else {
            Log.d(TAG, "response unsuccessful")
        }
        dialog.dismiss()
    }

    override fun onFailure(call: Call<Seller>, t: Throwable) {
        Log.e(TAG, "onFailure: call.request()=[${call.request()}]", t)
        dialog.dismiss()
    }

    companion object {
        /**
         * The tag reuses the cart fragment's name, so these log lines appear with that screen's.
         */
        private const val TAG: String = "ShoppingCartListFragment"
    }
}
