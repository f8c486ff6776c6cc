/*
 * Handles the reply to a wishlist request made for a BooksFragment. A successful reply with a body
 * caches a non-empty list as JSON in the default shared preferences, then refreshes the wishlist
 * badge on the hosting MainActivity and reloads the fragment's items. Unsuccessful replies and
 * failures are only logged.
 */
package app.ui

import android.util.Log
import androidx.preference.PreferenceManager
import com.google.gson.Gson
import de.lordenor.buchfreund.BooksFragment
import de.lordenor.buchfreund.MainActivity
import de.lordenor.buchfreund.model.Wishlist
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class BooksCallback(
    private val fragment: BooksFragment
): Callback<List<Wishlist>> {

    override fun onResponse(call: Call<List<Wishlist>>, response: Response<List<Wishlist>>) {
        if (response.isSuccessful) {
            Log.d("BooksFragment", "response successful")
            // A null body skips both the caching and the refresh.
            response.body()?.let { body ->
                // A reply that arrives after the fragment has left its activity changes nothing.
                if (fragment.activity == null) return
                // An empty list leaves the earlier cached lists in place, yet the badge refresh
                // and reload below still run. The host activity must be a MainActivity, or the
                // cast below throws.
                if (body.isNotEmpty()) {
                    val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(fragment.requireContext())
                    sharedPreferences.edit()
                        .putString("wishlistsJSON", Gson().toJson(body))
                        .apply()
                }
                (fragment.activity as MainActivity).updateWishlistBadge()
                fragment.loadWishlistItems()
            }
        } else {
            Log.d("BooksFragment", "response unsuccessful")
        }
    }

    override fun onFailure(call: Call<List<Wishlist>>, t: Throwable) {
        // The log entry includes the request and the throwable, and the UI is left unchanged.
        Log.e("BooksFragment", "onFailure: call.request=[${call.request()}]", t)
    }
}
