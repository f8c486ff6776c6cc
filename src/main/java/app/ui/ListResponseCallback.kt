/*
 * Receives a seller's catalog list from a Retrofit call, stores it in the fragment and redraws its
 * categories; unsuccessful responses and failures are only logged.
 */
package app.ui

import android.util.Log
import android.view.View
import android.widget.Button
import de.lordenor.buchfreund.model.Catalog
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ListResponseCallback(val sellerFragment: SellerFragment): Callback<List<Catalog>> {
	override fun onResponse(
		call: Call<List<Catalog>>,
		response: Response<List<Catalog>>
	) {
		if (response.isSuccessful) {
			Log.d(SellerFragment.TAG, "response successful")
			val tempList = response.body() ?: return
			// A null body or a fragment that is no longer added ends the handling without changing
			// anything.
			if (sellerFragment.isAdded.not()) return
			sellerFragment.catalogs = tempList
			// With eight or fewer catalogs the toggle button is hidden: 8 hides it, while 9 keeps
			// it visible.
			if (tempList.size <= 8) {
				(sellerFragment.binding!!.buttonToggleCategories as Button).visibility = View.GONE
			}
			sellerFragment.showCategories()
		} else {
			Log.d(SellerFragment.TAG, "response unsuccessful")
		}
	}

	override fun onFailure(call: Call<List<Catalog>>, t: Throwable) {
		Log.e(SellerFragment.TAG, "onFailure: call.request()=[${call.request()}]", t)
	}
}
