/*
 * Makes a piece of text clickable so that tapping it opens a dialog with the privacy policy; the
 * checkout fragment is held only to supply a context at click time.
 */
package app.ui

import android.text.style.ClickableSpan
import android.view.View
import androidx.appcompat.app.AlertDialog
import de.lordenor.buchfreund.R

class ShopPrivacyPolicySpan(private val fragment: CheckoutFragment) : ClickableSpan() {
    /**
     * Needs the fragment to be attached at click time; the OK button only dismisses the dialog.
     */
    override fun onClick(widget: View) {
        AlertDialog.Builder(fragment.requireContext()).apply {
            setTitle(R.string.privacy_policy)
            setMessage(R.string.info_privacy_policy)
            setPositiveButton(android.R.string.ok, null)
            show()
        }
    }
}
