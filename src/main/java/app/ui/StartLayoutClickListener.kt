/*
 * Dispatches clicks on start-screen controls by the mode given at construction, working through
 * the fragment's binding, handler and pending flag. In mode 1, clearing the last-seen list takes
 * two taps. The first tap relabels and widens the button and schedules a reset after three
 * seconds. A tap while armed deletes the lastSeen file and reloads the list from disk. Any other
 * mode opens a password dialog whose delete button sends a delete-user request and hands the
 * dialog and password field to the response callback.
 */
package app.ui

import android.app.AlertDialog
import android.util.TypedValue
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import de.lordenor.buchfreund.R
import de.lordenor.buchfreund.StartLayoutFragment
import de.lordenor.buchfreund.databinding.DialogEnterPasswordBinding
import de.lordenor.buchfreund.model.PasswordChangeRequest
import java.io.File

/** Mode 0 clears the search input, mode 1 clears the last seen list (the first click only
 *  arms the clear button), any other mode shows the dialog for deleting the user account. */
class StartLayoutClickListener(
    private val fragment: StartLayoutFragment,
    private val mode: Int,
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (mode) {
            0 -> {
                fragment.binding!!.textViewAuthor.text.clear()
            }

            1 -> {
                if (fragment.lastSeenPending) {
                    File(fragment.context?.filesDir, "lastSeen").delete()
                    (fragment.binding!!.recyclerviewLastSeen.adapter as StartLayoutFragment.LastSeenAdapter).reloadFromDisk()

                    fragment.updateLastSeenClear()
                }
                else {
                    fragment.binding!!.buttonClearLastSeen.setText(R.string.clear)
                    // This converts 64 dp to whole pixels for the current screen density. For
                    // example, a density of 2.0 gives 128 px.
                    fragment.binding!!.buttonClearLastSeen.layoutParams.width =
                        TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            64f,
                            fragment.resources.displayMetrics
                        ).toInt()
                    fragment.binding!!.buttonClearLastSeen.requestLayout()

                    fragment.mainHandler.postDelayed(fragment.lastSeenResetTask, 3000)
                }

                // This flips after both branches, so each mode-1 tap alternates between arming and
                // confirming.
                fragment.lastSeenPending = !fragment.lastSeenPending
            }

            else -> {
                val binding = DialogEnterPasswordBinding.inflate(fragment.layoutInflater)
                // The positive button gets a null listener here and is wired only after show(),
                // because the dialog's buttons are created when it is shown.
                AlertDialog.Builder(fragment.context)
                    .setTitle(R.string.delete_user_account)
                    .setMessage(R.string.delete_user_account_message)
                    .setView(binding.root)
                    .setPositiveButton(R.string.delete, null)
                    .setNegativeButton(android.R.string.cancel, null)
                    .create().also { dialog ->
                        dialog.window?.setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                        )
                        dialog.show()

                        // Replacing the button's own listener bypasses the automatic dismiss that
                        // AlertDialog performs on a tap, so a wrong password keeps the dialog open.
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                            val passwordInput = binding.root.findViewById<EditText>(R.id.editText_password)
                            ApiClient.service.deleteUser(PasswordChangeRequest(passwordInput.text.toString()))
                                .enqueue(DeleteUserCallback(fragment, dialog, passwordInput))
                        }
                    }
            }
        }
    }
}
