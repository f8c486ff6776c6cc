/*
 * Handles the reply to a book request made from a PriceOfferDetailsFragment: the book is
 * serialized with Gson into a bundle and shown in a new BookDetailsFragment stacked over the
 * current screen, while bad replies and failures are only logged.
 */
package app.upload

import android.os.Bundle
import android.util.Log

import com.google.gson.Gson

import de.lordenor.buchfreund.BookDetailsFragment
import de.lordenor.buchfreund.R
import de.lordenor.buchfreund.model.Book
import de.lordenor.buchfreund.sellermenu.SellerMenuActivity

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class BookDetailsCallback(private val parentFragment: PriceOfferDetailsFragment) : Callback<Book?> {
	override fun onResponse(call: Call<Book?>, response: Response<Book?>) {
		if (response.isSuccessful) {
			// A successful reply with an empty body stops here and opens nothing.
			val book = response.body() ?: return

			val detailsFragment = BookDetailsFragment()
			detailsFragment.arguments = Bundle().apply {
				putString("bookJSON", Gson().toJson(book))
			}

			parentFragment.parentFragmentManager.beginTransaction().apply {
				// Inside SellerMenuActivity the details go into the price-suggestions frame,
				// otherwise into the main frame.
				if(parentFragment.activity is SellerMenuActivity) {
					add(R.id.frame_price_suggestions, detailsFragment)
				} else {
					add(R.id.frame_main, detailsFragment)
				}
				addToBackStack(null)
				commit()
			}
		}else{
			Log.d(PriceOfferDetailsFragment.TAG, "response unsuccessful")
		}
	}

	override fun onFailure(call: Call<Book?>, t: Throwable) {
		Log.e(PriceOfferDetailsFragment.TAG, "onFailure: call.request()=[${call.request()}]", t)
	}
}
