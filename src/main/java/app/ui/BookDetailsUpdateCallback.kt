/*
 * Receives the reply to a request sent from DirectContactFragment and dismisses the progress
 * dialog on every path. On success it tells the most recent BookDetailsFragment to reload its user
 * request and locks the contact form: the text fields and both switches are disabled, and the send
 * button gives way to a sent confirmation. Unsuccessful responses and failures are only logged.
 */
package app.ui

import android.app.AlertDialog
import android.util.Log
import android.view.View
import com.google.android.material.switchmaterial.SwitchMaterial
import de.lordenor.buchfreund.BookDetailsFragment
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import okhttp3.ResponseBody

internal class BookDetailsUpdateCallback (private val dialog: AlertDialog, private val fragment: DirectContactFragment) : Callback<ResponseBody> {

    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        dialog.dismiss()
        if (response.isSuccessful) {
            (fragment.parentFragmentManager.fragments.findLast { it is BookDetailsFragment } as BookDetailsFragment).loadUserRequest()
            fragment.binding!!.messageEditText.isEnabled = false
            (fragment.binding!!.picturesSwitch as SwitchMaterial).isEnabled = false
            fragment.binding!!.picturesMessageEditText.isEnabled = false
            (fragment.binding!!.videoSwitch as SwitchMaterial).isEnabled = false
            // Removing the send button keeps the same message from being submitted a second time.
            fragment.binding!!.sendButton.visibility = View.GONE
            fragment.binding!!.messageSentTextView.visibility = View.VISIBLE
        }
        else {
            Log.d(DirectContactFragment.TAG, "response unsuccessful")
        }
    }

    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        Log.e(DirectContactFragment.TAG, "onFailure: call.request()=[${call.request()}]", t)
        dialog.dismiss()

    }
}
