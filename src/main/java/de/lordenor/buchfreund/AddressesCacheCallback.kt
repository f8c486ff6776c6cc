/*
 * Retrofit callback that stores a fetched address list as Gson JSON. Only a successful response
 * with a non-null body replaces the stored string, and an empty list is written as "[]". apply
 * saves in the background, so the write does not block the thread that delivers the response.
 */
package de.lordenor.buchfreund

import android.content.SharedPreferences
import android.util.Log

import com.google.gson.Gson

import de.lordenor.buchfreund.model.Address

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Caches the logged-in user's address book under "addressesJSON". Failures keep the cache.
 */
class AddressesCacheCallback(
    private val prefs: SharedPreferences
) : Callback<List<Address>> {

    override fun onResponse(call: Call<List<Address>>, response: Response<List<Address>>) {
        if (response.isSuccessful) {
            Log.d("MainActivity", "response successful")
            response.body()?.let {
                prefs.edit().putString("addressesJSON", Gson().toJson(it)).apply()
            }
        } else {
            Log.d("MainActivity", "response unsuccessful")
        }
    }

    override fun onFailure(call: Call<List<Address>>, t: Throwable) {
        Log.e("MainActivity", "onFailure: call.request()=[" + call.request() + ']', t)
    }
}
