/*
 * Handles the reply to a price offer request. The dialog passed in is dismissed on every outcome.
 * A successful body closes the suggestion screen, is stored on the BookDetailsFragment, and is
 * shown in a new PriceSuggestionStatusFragment added on top of the details screen.
 */
package app.ui

import android.app.AlertDialog
import android.util.Log
import com.google.gson.Gson
import de.lordenor.buchfreund.BookDetailsFragment
import de.lordenor.buchfreund.R
import de.lordenor.buchfreund.model.seller.UserPriceOffer
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PriceOfferCallback(private val dialog: AlertDialog,
        private val fragment: PriceSuggestionFragment) : Callback<UserPriceOffer> {
    override fun onResponse(call: Call<UserPriceOffer>, response: Response<UserPriceOffer>) {
        dialog.dismiss()

        if (response.isSuccessful) {
            // The dialog is already closed, so a successful response with no body leaves the
            // suggestion screen open.
            val priceOffer = response.body() ?: return
            fragment.apply {
                // This fragment is popped first. It was added to the details fragment's own
                // manager, so the BookDetailsFragment is found there.
                parentFragmentManager.popBackStack()

                // findLast takes the most recently added BookDetailsFragment. If none is in the
                // manager, the result is null and the cast throws.
                val bookDetailsFragment = parentFragmentManager.fragments.findLast { it is BookDetailsFragment } as BookDetailsFragment
                bookDetailsFragment.userPriceOffer = priceOffer

                // The offer goes to the status screen as a JSON string, because that is what its
                // factory takes.
                val json = Gson().toJson(priceOffer)
                val priceSuggestionStatusFragment = PriceSuggestionStatusFragment.factory.newInstance(json)
                // Adding it to the details fragment's own manager with a back-stack entry lets
                // Back return to the details screen.
                bookDetailsFragment.parentFragmentManager.beginTransaction()
                    .add(R.id.fragment_container, priceSuggestionStatusFragment)
                    .addToBackStack(null)
                    .commit()
            }
        } else {
            Log.d(PriceSuggestionFragment.TAG, "response unsuccessful")
        }
    }

    override fun onFailure(call: Call<UserPriceOffer>, t: Throwable) {
        Log.e(PriceSuggestionFragment.TAG, "onFailure: call.request()=[${call.request()}]", t)
        dialog.dismiss()
    }
}
