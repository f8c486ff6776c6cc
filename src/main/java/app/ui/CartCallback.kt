/*
 * Handles the cart request issued from AccountFragment. On success it moves on to the fragment's
 * next step for the given email. An unsuccessful status flags the cart as changed and clears the
 * whole back stack. Transport failures are only logged, and the dialog is dismissed in every case.
 */
package app.ui

import android.app.AlertDialog
import android.content.SharedPreferences
import android.util.Log
import androidx.fragment.app.FragmentManager
import de.lordenor.buchfreund.model.Cart
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CartCallback(private val fragment: AccountFragment, private val email: String,
                   private val preferences: SharedPreferences, private val dialog: AlertDialog) : Callback<List<Cart>> {
    override fun onResponse(call: Call<List<Cart>>, response: Response<List<Cart>>) {
        if (response.isSuccessful) {
            Log.d(AccountFragment.TAG, "response successful")
            AccountFragment.showNextStep(fragment, email)
        } else {
            Log.d(AccountFragment.TAG, "response unsuccessful")
            preferences.edit().putBoolean("cartHasChanged", true)
                .apply()
            // With a null name and POP_BACK_STACK_INCLUSIVE, every entry on the back stack is
            // popped.
            fragment.parentFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        }
        dialog.dismiss()
    }

    override fun onFailure(call: Call<List<Cart>>, throwable: Throwable) {
        Log.e(AccountFragment.TAG, "onFailure: call.request()=[" + call.request() + "]", throwable)
        dialog.dismiss()
    }

}
