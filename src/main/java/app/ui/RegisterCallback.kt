package app.ui

import android.app.AlertDialog
import android.util.Log
import androidx.fragment.app.FragmentManager
import androidx.preference.PreferenceManager
import de.lordenor.buchfreund.R
import de.lordenor.buchfreund.ShoppingCartListFragment
import de.lordenor.buchfreund.StartLayoutFragment
import de.lordenor.buchfreund.model.UserRegistration
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import org.json.JSONObject

/**
 * Retrofit callback for registration. It saves the new user's data, leaves the registration screen
 * and closes the progress dialog passed in.
 */
class RegisterCallback(
    private val owner: RegisterFragment,
    private val email: String,
    private val username: String,
    private val dialog: AlertDialog
) : Callback<UserRegistration> {

    override fun onResponse(call: Call<UserRegistration>, response: Response<UserRegistration>) {
        if (response.isSuccessful) {
            Log.d(RegisterFragment.TAG, "response successful")
            // A success with no body only closes the dialog; nothing is saved.
            val responseBody = response.body() ?: return dialog.dismiss()
            val sp = PreferenceManager.getDefaultSharedPreferences(owner.requireContext())
            val editor = sp.edit()
            editor.putString("userAuth", responseBody.userAuth)
            editor.putString("email", email)
            editor.putString("username", username)
            editor.apply()
            // ApiClient.userAuth takes the returned userAuth. Calls issued after this line see the
            // new value.
            ApiClient.userAuth = responseBody.userAuth
            // With a StartLayoutFragment present, the whole back stack is cleared before it is
            // told of the login. Otherwise one entry is popped, and only when a
            // ShoppingCartListFragment is present.
            val startLayoutFragment = owner.parentFragmentManager.fragments
                .firstOrNull { it is StartLayoutFragment } as? StartLayoutFragment
            if (startLayoutFragment != null) {
                // Pop the entire back stack.
                owner.parentFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                startLayoutFragment.onLoginSuccess()
            } else if (owner.parentFragmentManager.fragments.isNotEmpty() &&
                owner.parentFragmentManager.fragments.any { it is ShoppingCartListFragment }) {
                owner.parentFragmentManager.popBackStack()
            }
        } else {
            Log.d(RegisterFragment.TAG, "response unsuccessful")
            val errorBody = response.errorBody() ?: return
            // The error body can be read only once. A body that is not JSON counts as one without
            // "message", and optString does not throw when "message" is absent.
            val jsonObject = runCatching { JSONObject(errorBody.string()) }.getOrDefault(JSONObject())
            AlertDialog.Builder(owner.context)
                .setTitle(R.string.error)
                .setMessage(jsonObject.optString("message"))
                .setPositiveButton(android.R.string.ok, null)
                .show()
        }
        dialog.dismiss()
    }

    override fun onFailure(call: Call<UserRegistration>, t: Throwable) {
        Log.e(RegisterFragment.TAG, "onFailure: call.request()=[${call.request()}]", t)
        dialog.dismiss()
    }
}
