/*
 * Caches the shipping regions fetched through Retrofit in SharedPreferences as Gson JSON, together
 * with the time they were stored. Unsuccessful or failed calls only log, which leaves the earlier
 * cache as it was.
 */
package app.ui

import android.content.SharedPreferences
import android.util.Log
import com.google.gson.Gson
import de.lordenor.buchfreund.model.Country
import retrofit2.Callback

class ShippingRegionsCallback(
        private val preferences: SharedPreferences
) : Callback<List<Country>> {
    override fun onResponse(
            call: retrofit2.Call<List<Country>>,
            response: retrofit2.Response<List<Country>>
    ) {
        if (response.isSuccessful) {
            Log.d("MainActivity", "response successful")
            response.body()?.let {
                // The Country list is serialized back to JSON because SharedPreferences holds
                // strings, not objects. The timestamp goes into the same edit.
                preferences.edit()
                    .putString("shippingRegionsJSON", Gson().toJson(it))
                    .putLong("lastShippingRegionsUpdate", System.currentTimeMillis())
                    .apply()
            }
        } else {
            Log.d("MainActivity", "response unsuccessful")
        }
    }

    override fun onFailure(call: retrofit2.Call<List<Country>>, t: Throwable) {
        Log.e("MainActivity", "onFailure: call.request()=[${call.request()}]", t)
    }
}
