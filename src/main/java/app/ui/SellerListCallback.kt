/*
 * Caches the seller list fetched through Retrofit in SharedPreferences as a JSON string, together
 * with the time it was stored. Unsuccessful or failed calls only log, which leaves the previous
 * cache in place.
 */
package app.ui

import android.content.SharedPreferences
import android.util.Log
import com.google.gson.JsonArray
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SellerListCallback(
        private val preferences: SharedPreferences
) : Callback<JsonArray> {
    override fun onResponse(
            call: Call<JsonArray>,
            response: Response<JsonArray>
    ) {
        if (response.isSuccessful) {
            Log.d("MainActivity", "response successful")
            response.body()?.let {
                // The list and its timestamp are written in one editor, so both change together,
                // and apply() writes them asynchronously.
                preferences.edit()
                    .putString("sellerListJSON", it.toString())
                    .putLong("lastSellerListUpdate", System.currentTimeMillis())
                    .apply()
            }
        } else {
            Log.d("MainActivity", "response unsuccessful")
        }
    }

    override fun onFailure(call: Call<JsonArray>, t: Throwable) {
        Log.e("MainActivity", "onFailure: call.request()=[${call.request()}]", t)
    }
}
