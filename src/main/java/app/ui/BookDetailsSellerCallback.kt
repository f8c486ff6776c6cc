/*
 * Handles the seller lookup from book details: a seller in the reply is turned into JSON and opens
 * a SellerFragment in place of the book details, on the back stack. The progress dialog closes on
 * every outcome.
 */
package app.ui

import android.util.Log
import androidx.appcompat.app.AlertDialog
import com.google.gson.Gson
import de.lordenor.buchfreund.BookDetailsFragment
import de.lordenor.buchfreund.R
import de.lordenor.buchfreund.model.Seller
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class BookDetailsSellerCallback(
    private val fragment: BookDetailsFragment,
    private val dialog: AlertDialog
) : Callback<Seller> {

    override fun onResponse(
        call: Call<Seller>,
        response: Response<Seller>
    ) {
        // On success, the seller is passed on as JSON along with this fragment's sourceIndex.
        if (response.isSuccessful) {
            Log.d(BookDetailsFragment.LOG_TAG, "response successful")

            // also returns the seller itself, so the Elvis branch runs only for an empty body,
            // which dismisses and returns without navigating.
            response.body()?.also { seller ->
                val sellerJSON = Gson().toJson(seller)

                val factory = SellerFragment.factory
                // The new fragment gets the seller as a JSON string, not as the object, and
                // sourceIndex is passed on unchanged from the book details fragment.
                val sellerFragment = factory.newInstance(sellerJSON, this.fragment.sourceIndex)

                val fragmentResourceId = R.id.fragment_container
                // replace swaps out the book details, and addToBackStack lets Back bring them
                // back.
                this@BookDetailsSellerCallback.fragment.parentFragmentManager.beginTransaction()
                    .replace(fragmentResourceId, sellerFragment)
                    .addToBackStack(null)
                    .commit()
            } ?: return this.dialog.dismiss()
        } else {
            // An unsuccessful status stays on the book details with no message to the user.
            Log.d(BookDetailsFragment.LOG_TAG, "response unsuccessful")
        }

        // Reached after an unsuccessful response or after the transaction is committed.
        this.dialog.dismiss()
    }

    override fun onFailure(call: Call<Seller>, t: Throwable) {
        Log.e(BookDetailsFragment.LOG_TAG, "onFailure: call.request()=[${call.request()}]", t)

        // A failure closes the dialog too, with only a log entry.
        this.dialog.dismiss()
    }

}
