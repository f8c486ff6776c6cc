/*
 * Retrofit callback for the account deletion request. Success is judged by both the HTTP status
 * and the error flag in the PasswordChange body. On success it reuses the logout branch of
 * DialogClickDispatcher instead of repeating the logout steps.
 */
package app.ui

import android.content.DialogInterface
import android.util.Log
import android.widget.EditText
import de.lordenor.buchfreund.R
import de.lordenor.buchfreund.StartLayoutFragment
import de.lordenor.buchfreund.model.PasswordChange
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Handles the reply to deleting the user account. A deleted account closes the password dialog
 * and logs the user out like the popup's logout; a refused password is marked on the field and
 * the dialog stays open.
 */
class DeleteUserCallback(
    private val fragment: StartLayoutFragment,
    private val dialog: DialogInterface,
    private val passwordInput: EditText
) : Callback<PasswordChange> {
    override fun onResponse(call: Call<PasswordChange>, response: Response<PasswordChange>) {
        val passwordChange = response.body()
        // All three checks must pass, so an HTTP error, an empty body or error = true each count
        // as a wrong password.
        if (response.isSuccessful && passwordChange != null && !passwordChange.error) {
            Log.d("StartLayoutFragment", "response successful")
            dialog.dismiss()
            // Type 3 falls into DialogClickDispatcher's else branch, which clears the stored
            // session and updates the start screen. That branch does not read the button value.
            DialogClickDispatcher(fragment, 3).onClick(dialog, DialogInterface.BUTTON_POSITIVE)
        } else {
            Log.d("StartLayoutFragment", "response unsuccessful")
            passwordInput.error = fragment.getString(R.string.wrong_password)
        }
    }

    /**
     * A network failure is only logged, so the dialog stays open and the field gets no error.
     */
    override fun onFailure(call: Call<PasswordChange>, t: Throwable) {
        Log.e("StartLayoutFragment", "onFailure: call.request()=[${call.request()}]", t)
    }
}
