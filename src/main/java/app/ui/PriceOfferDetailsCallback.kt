/*
 * Retrofit callback that turns a downloaded price offer into a PriceOfferDetailsFragment pushed
 * onto the activity's main container. The offer is handed over as a Gson JSON string.
 */
package app.ui

import android.util.Log
import androidx.fragment.app.commit
import app.upload.PriceOfferDetailsFragment
import com.google.gson.Gson
import de.lordenor.buchfreund.MainActivity
import de.lordenor.buchfreund.R
import de.lordenor.buchfreund.model.seller.UserPriceOffer
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The log tag names the host activity, so these lines appear under MainActivity's tag.
 */
private const val TAG = "MainActivity"

/**
 * The callback to handle downloading and showing one price offer
 */
class PriceOfferDetailsCallback(private val activity: MainActivity) : Callback<UserPriceOffer> {

  override fun onResponse(call: Call<UserPriceOffer>, response: Response<UserPriceOffer>) {
    if (response.isSuccessful) {
      // A successful response with a null body does nothing, so no fragment is shown.
      response.body()?.let { priceOffer ->
        // Serialize into JSON to be passed to the Fragment
        val priceOfferJson = Gson().toJson(priceOffer)

        // The title is set before the fragment is added, and only for a non-null body.
        activity.supportActionBar?.setTitle(R.string.price_suggestion)
        // Passing true allows state loss, so a response that arrives after the activity saved its
        // state does not throw.
        activity.supportFragmentManager.commit(true) {
          // Added rather than replaced, so the current fragment stays beneath and Back returns to
          // it.
          add(R.id.frame_main, PriceOfferDetailsFragment.create(priceOfferJson))
          // A null name means the entry is found only by its place on the stack, for example by
          // Back.
          addToBackStack(null)
        }
      }
    } else {
      Log.d(TAG, "response unsuccessful")
    }
  }

  /**
   * A network failure is only logged, and nothing is shown to the user.
   */
  override fun onFailure(call: Call<UserPriceOffer>, t: Throwable) {
    Log.e(TAG, "onFailure: call.request()=[${call.request()}]", t)
  }
}
