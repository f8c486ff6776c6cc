/*
 * Handles the seller lookup started from the start screen. A successful reply with a body is
 * serialized to JSON and shown in a new SellerFragment stacked into frame_start, and the action
 * bar title becomes the seller's name. Every outcome dismisses the progress dialog.
 */
package app.ui

import android.app.AlertDialog
import android.util.Log
import com.google.gson.Gson
import de.lordenor.buchfreund.MainActivity
import de.lordenor.buchfreund.R
import de.lordenor.buchfreund.StartLayoutFragment
import de.lordenor.buchfreund.model.Seller
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class StartSellerCallback(private val fragment: StartLayoutFragment, private val dialog: AlertDialog) : Callback<Seller?> {

  override fun onResponse(call: Call<Seller?>, response: Response<Seller?>) {
    if (response.isSuccessful) {
      Log.d("StartLayoutFragment", "response successful")
      // A missing body only closes the dialog and returns, so nothing is pushed.
      val seller = response.body() ?: return dialog.dismiss()
      // The seller reaches SellerFragment only as a JSON string.
      val sellerJSON = Gson().toJson(seller)
      val sellerFragment = SellerFragment.factory.newInstance(sellerJSON, 0)
      // The transaction goes through the parent manager and is added to its back stack, so Back
      // pops the seller screen again.
      this.fragment
          .parentFragmentManager
          .beginTransaction()
          .setReorderingAllowed(true)
          .add(R.id.frame_start, sellerFragment)
          .addToBackStack(null)
          .commit()
      (this.fragment.context as MainActivity).supportActionBar?.apply { title = seller.name1 }
    } else {
      Log.d("StartLayoutFragment", "response unsuccessful")
    }
    // Runs for both successful and unsuccessful responses.
    dialog.dismiss()
  }

  override fun onFailure(call: Call<Seller?>, t: Throwable) {
    Log.d("StartLayoutFragment", "onFailure: call.request()=[${call.request()}]", t)
    dialog.dismiss()
  }
}
