/*
 * Handles the answer to an email existence check made for AccountFragment. A successful response
 * means the email is already registered: a dialog suggests logging in, and the account radio group
 * switches to the login option. Any other HTTP response moves on through
 * AccountFragment.showNextStep.
 */
package app.ui

import android.app.AlertDialog
import android.util.Log
import android.widget.RadioGroup

import de.lordenor.buchfreund.R

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class EmailCheckCallback(
    val owner: AccountFragment,
    val email: String,
    val dialog: AlertDialog
) : Callback<Void> {
    override fun onResponse(call: Call<Void>, response: Response<Void>) {
        // isSuccessful covers only 2xx codes, so for example a 404 takes the next-step branch.
        if (response.isSuccessful) {
            // Email exists, show hint for login
            AlertDialog.Builder(owner.context)
                .setTitle(R.string.email_exists_title)
                .setMessage(R.string.email_exists_message)
                .setPositiveButton(android.R.string.ok, null)
                .show()
            (owner.binding!!.radioGroupAccount as RadioGroup).check(R.id.radioButton_login) // Switch to login
        } else {
            // Email is new, proceed to the next step
            AccountFragment.showNextStep(owner, email)
        }
        // The dialog passed in is dismissed on both response branches and also in onFailure.
        dialog.dismiss()
    }

    /**
     * A network or conversion failure leaves the form unchanged; it is only logged with the
     * request.
     */
    override fun onFailure(call: Call<Void>, t: Throwable) {
        Log.e(
            AccountFragment.TAG,
            "onFailure: call.request()=[${call.request()}]",
            t
        )
        dialog.dismiss()
    }
}
