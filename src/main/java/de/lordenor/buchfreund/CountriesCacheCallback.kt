/*
 * Stores the server's country list in shared preferences when the request succeeds; error replies
 * and failures are only logged, leaving any earlier cache and its timestamp in place.
 */
package de.lordenor.buchfreund

import android.content.SharedPreferences
import android.util.Log

import com.google.gson.JsonObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Caches the countries a search can be limited to (an object of country name to id) under
 * "availableSearchCountriesJSON", together with the time of the update. Failures keep the cache.
 */
class CountriesCacheCallback(
    private val prefs: SharedPreferences
) : Callback<JsonObject> {

    override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
        if (response.isSuccessful) {
            Log.d("MainActivity", "response successful")
            // A successful reply without a body writes nothing; apply() saves both keys together
            // in the background, and the timestamp is in milliseconds since the epoch.
            response.body()?.let {
                prefs.edit()
                    .putString("availableSearchCountriesJSON", it.toString())
                    .putLong("lastAvailableSearchCountriesUpdate", System.currentTimeMillis())
                    .apply()
            }
        } else {
            Log.d("MainActivity", "response unsuccessful")
        }
    }

    override fun onFailure(call: Call<JsonObject>, t: Throwable) {
        Log.e("MainActivity", "onFailure: call.request()=[" + call.request() + ']', t)
    }
}
