/*
 * Handles the Retrofit reply to a cart request. A successful body with isSuccess reloads the
 * fragment's carts, and a failing body shows its message in an error dialog. Every reply and every
 * transport failure closes the optional progress dialog.
 */
package app.ui

import android.util.Log

import androidx.appcompat.app.AlertDialog

import de.lordenor.buchfreund.R
import de.lordenor.buchfreund.ShoppingCartListFragment
import de.lordenor.buchfreund.model.CartInfoResponse

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ShoppingCartCallback @JvmOverloads constructor(val fragment: ShoppingCartListFragment, private val dialog: AlertDialog? = null) :
    Callback<CartInfoResponse?> {

    override fun onResponse(
        call: Call<CartInfoResponse?>,
        response: Response<CartInfoResponse?>
    ) {
        if (response.isSuccessful) {
            Log.d("ShoppingCartListFragment", "response successful")
            // A null body skips the whole block and only logs.
            response.body()
                ?.apply {
                    if (isSuccess)
                        fragment.loadCarts()
                    else if (fragment.isAdded)
                        AlertDialog.Builder(fragment.requireContext())
                            .setTitle(R.string.error)
                            .setMessage(message)
                            .setPositiveButton(android.R.string.ok, null)
                            .show()
                }
        } else {
            Log.d("ShoppingCartListFragment", "response unsuccessful")
        }
        // A progress dialog handed in by the caller closes on every reply.
        dialog?.dismiss()
    }

    /**
     * Network or conversion failures only log the request and the error, and the carts stay
     * unchanged.
     */
    override fun onFailure(call: Call<CartInfoResponse?>, t: Throwable) {
        Log.d("ShoppingCartListFragment", "onFailure: call.request()=[" + call.request() + "]", t)
        dialog?.dismiss()
    }
}
