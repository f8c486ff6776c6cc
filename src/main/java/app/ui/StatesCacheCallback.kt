/*
 * Caches the states list from the server as Gson JSON under statesJSON and stamps lastStatesUpdate
 * with the current epoch milliseconds. Unsuccessful responses and network failures are only
 * logged. In those cases any earlier cached list and timestamp stay unchanged.
 */
package app.ui

import android.content.SharedPreferences
import android.util.Log
import com.google.gson.Gson
import de.lordenor.buchfreund.model.State
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** Stores the loaded states list as JSON in the shared preferences, together with the
 *  time of the update. */
class StatesCacheCallback(
    private val preferences: SharedPreferences,
) : Callback<List<State>> {
    override fun onResponse(call: Call<List<State>>, response: Response<List<State>>) {
        if (response.isSuccessful) {
            Log.d("MainActivity", "response successful")
            // A successful response with no body returns early and writes neither the list nor the
            // timestamp.
            val states = response.body() ?: return
            preferences.edit()
                .putString("statesJSON", Gson().toJson(states))
                .putLong("lastStatesUpdate", System.currentTimeMillis())
                .apply()
        } else {
            Log.d("MainActivity", "response unsuccessful")
        }
    }

    override fun onFailure(call: Call<List<State>>, t: Throwable) {
        Log.e("MainActivity", "onFailure: call.request()=[" + call.request() + "]", t)
    }
}
