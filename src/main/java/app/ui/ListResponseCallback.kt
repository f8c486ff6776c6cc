package app.ui

import android.util.Log
import android.view.View
import android.widget.Button
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Delivers the catalog list to SellerFragment and updates its views.
 */
class ListResponseCallback(val sellerFragment: SellerFragment): Callback<List<*>> {
	override fun onResponse(
		call: Call<List<*>>,
		response: Response<List<*>>
	) {
		if (response.isSuccessful) {
			Log.d(SellerFragment.TAG, "response successful")
			val tempList = response.body() ?: return
			// A detached fragment has no binding to update, so the result is dropped.
			if (sellerFragment.isAdded.not()) return
			sellerFragment.catalogs = tempList
			// Eight or fewer catalogs fit without a "show all" button.
			if (tempList.size <= 8) {
				(sellerFragment.binding.showAllButton as Button).visibility = View.GONE
			}
			sellerFragment.showCategories()
		} else {
			Log.d(SellerFragment.TAG, "response unsuccessful")
		}
	}

	override fun onFailure(call: Call<List<*>>, t: Throwable) {
		Log.e(SellerFragment.TAG, "onFailure: call.request()=[${call.request()}]", t)
	}
}
