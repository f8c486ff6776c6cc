package app.ui

import android.app.AlertDialog
import android.util.Log
import android.view.View
import com.google.android.material.switchmaterial.SwitchMaterial
import de.lordenor.buchfreund.BookDetailsFragment
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import x8.h0_2

internal class BookDetailsUpdateCallback (private val dialog: AlertDialog, private val fragment: DirectContactFragment) : Callback<h0_2> {

    override fun onResponse(call: Call<h0_2>, response: Response<h0_2>) {
        // Dismissed first, so the progress dialog closes on both successful and unsuccessful
        // responses.
        dialog.dismiss()
        if (response.isSuccessful) {
            (fragment.requireParentFragment() as BookDetailsFragment).loadUserRequest()
            fragment.binding.submitButton.isEnabled = false
            (fragment.binding.switchFirst as SwitchMaterial).isEnabled = false
            fragment.binding.inputField.isEnabled = false
            (fragment.binding.switchSecond as SwitchMaterial).isEnabled = false
            fragment.binding.contentView.visibility = View.GONE
            fragment.binding.resultView.visibility = View.VISIBLE
        }
        else {
            Log.d(DirectContactFragment.TAG, "response unsuccessful")
        }
    }

    override fun onFailure(call: Call<h0_2>, t: Throwable) {
        // Failure only logs and closes the dialog; the inputs stay enabled.
        Log.e(DirectContactFragment.TAG, "onFailure: call.request()=[${call.request()}]", t)
        dialog.dismiss()

    }
}
