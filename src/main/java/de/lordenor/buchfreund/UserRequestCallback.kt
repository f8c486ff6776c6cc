/*
 * Chains two requests: the enquiry arrives first, then its book is requested by id and data
 * source. The enquiry screen opens only when both replies are successful and have a body. Any
 * failed or empty reply ends the chain after logging, without a message to the user.
 */
package de.lordenor.buchfreund

import android.content.SharedPreferences
import android.util.Log

import androidx.fragment.app.commit

import app.ui.ApiClient
import app.upload.DirectContactDetailsFragment

import com.google.gson.Gson

import de.lordenor.buchfreund.model.Book
import de.lordenor.buchfreund.model.seller.UserRequest

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Opens a customer enquiry a seller push notification points to: the enquiry's book is loaded
 * for the stored country, then the enquiry is shown above the current screen (Back returns).
 */
class UserRequestCallback(
    private val prefs: SharedPreferences,
    private val activity: MainActivity
) : Callback<UserRequest> {

    override fun onResponse(call: Call<UserRequest>, response: Response<UserRequest>) {
        if (!response.isSuccessful) {
            Log.d(TAG, "response unsuccessful")
            return
        }
        val userRequest = response.body() ?: return

        // The country falls back to id 1 when none is stored.
        ApiClient.service.getBook(
            userRequest.bookId.toString(),
            prefs.getInt("lastCountryId", 1),
            userRequest.dataSource
        ).enqueue(object : Callback<Book> {
            override fun onResponse(call: Call<Book>, response: Response<Book>) {
                if (!response.isSuccessful) {
                    Log.d(TAG, "response unsuccessful")
                    return
                }
                val book = response.body() ?: return
                // Both objects are handed to the new fragment as JSON strings made with a plain
                // Gson.
                val gson = Gson()
                activity.supportActionBar?.setTitle(R.string.direct_contact)
                // State loss is allowed: the reply may arrive after the activity saved its state.
                activity.supportFragmentManager.commit(true) {
                    // Because this is add rather than replace, the current fragment stays in
                    // frame_main beneath the new one.
                    add(R.id.frame_main, DirectContactDetailsFragment.create(gson.toJson(userRequest), gson.toJson(book)))
                    addToBackStack(null)
                }
            }

            override fun onFailure(call: Call<Book>, t: Throwable) {
                Log.e(TAG, "onFailure: call.request()=[" + call.request() + ']', t)
            }
        })
    }

    /**
     * A failed enquiry request never starts the book request.
     */
    override fun onFailure(call: Call<UserRequest>, t: Throwable) {
        Log.e(TAG, "onFailure: call.request()=[" + call.request() + ']', t)
    }

    private companion object {
        const val TAG = "MainActivity"
    }
}
