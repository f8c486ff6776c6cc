/*
 * Makes a clickable text span that opens a dialog with the notifications title and message, plus
 * one OK button whose null listener just closes the dialog.
 */
package app.ui

import android.text.style.ClickableSpan
import android.view.View
import androidx.appcompat.app.AlertDialog
import de.lordenor.buchfreund.R

class NotificationsSpan(private val fragment: CheckoutFragment) : ClickableSpan() {
    override fun onClick(widget: View) {
        // requireContext throws if the fragment is not attached when the span is tapped.
        AlertDialog.Builder(fragment.requireContext()).apply {
            setTitle(R.string.notifications)
            setMessage(R.string.notifications_buchfreund)
            setPositiveButton(android.R.string.ok, null)
            show()
        }
    }
}
