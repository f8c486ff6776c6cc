/*
 * Completes a seller login: when the server accepts the API key, the key and the seller id from
 * the reply are saved in the default shared preferences, a success toast is shown, and the login
 * activity is closed and replaced by SellerMenuActivity. A rejected key shows a failure toast,
 * while a network failure is only logged and the user sees no message.
 */
package app.upload

import android.content.Intent
import android.util.Log
import android.widget.Toast

import androidx.preference.PreferenceManager

import de.lordenor.buchfreund.R
import de.lordenor.buchfreund.model.seller.SellerResponse
import de.lordenor.buchfreund.sellermenu.SellerLoginActivity
import de.lordenor.buchfreund.sellermenu.SellerMenuActivity

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SellerLoginCallback(private val activity: SellerLoginActivity, private val apiKey: String) : Callback<SellerResponse?> {
    override fun onResponse(call: Call<SellerResponse?>, response: Response<SellerResponse?>) {
        if (response.isSuccessful) {
            Log.d("SellerLoginActivity", "response successful")
            // An accepted reply without a body ends here, so nothing is saved and the login screen
            // stays open.
            val sellerResponse = response.body() ?: return

            // save APIKey and sellerId in shared prefs
            PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString("sellerAPIKey", apiKey)
                .putString("sellerId", sellerResponse.response.sellerId)
                .apply()

            Toast.makeText(
                activity.applicationContext,
                R.string.seller_login_successful,
                Toast.LENGTH_LONG
            ).show()
            activity.finish()
            activity.startActivity(Intent(activity, SellerMenuActivity::class.java))
        } else {
            // A rejected key is logged and the user is told so.
            Log.d("SellerLoginActivity", "response unsuccessful")
            Toast.makeText(activity, R.string.seller_login_failed, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Only logs the request and error, so the login screen stays as it was.
     */
    override fun onFailure(call: Call<SellerResponse?>, t: Throwable) {
        Log.e("SellerLoginActivity", "onFailure: call.request()=[${call.request()}]", t)
    }

}
