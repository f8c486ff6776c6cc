/*
 * Fetches a seller's full details through Retrofit, merges them into the Seller instance passed in
 * and hands that same instance to the AntiquariansListFragment. The progress dialog is dismissed
 * after each outcome.
 */
package app.ui

import android.app.AlertDialog
import android.util.Log
import de.lordenor.buchfreund.AntiquariansListFragment
import de.lordenor.buchfreund.model.Seller
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SellerCallback(
        private val seller: Seller,
        private val fragment: AntiquariansListFragment,
        private val dialog: AlertDialog
) : Callback<Seller> {
    override fun onResponse(
            call: Call<Seller>,
            response: Response<Seller>
    ) {
        if (response.isSuccessful) {
            Log.d("AntiquariansListFragment", "response successful")
            val loadedSeller = response.body() ?: return dialog.dismiss()
            // The details are merged into the existing instance rather than passing loadedSeller
            // on, so other references to this Seller see them too.
            seller.copyDetailsFrom(loadedSeller)
            fragment.onSellerLoaded(seller)
        } else {
            // Error responses are only logged, and the fragment is not notified.
            Log.d("AntiquariansListFragment", "response unsuccessful")
        }
        dialog.dismiss()
    }

    override fun onFailure(call: Call<Seller>, t: Throwable) {
        Log.e("AntiquariansListFragment", "onFailure: call.request()=[${call.request()}]", t)
        dialog.dismiss()
    }
}
