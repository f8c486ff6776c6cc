/*
 * Makes a piece of checkout text clickable, so a tap opens a dialog titled with the
 * terms-and-conditions string. The dialog shows the seller's business terms and is closed with a
 * single OK button.
 */
package app.ui

import android.text.style.ClickableSpan
import android.view.View
import androidx.appcompat.app.AlertDialog
import de.lordenor.buchfreund.R
import de.lordenor.buchfreund.model.Seller

class TermsSpan(private val fragment: CheckoutFragment, private val seller: Seller) :
    ClickableSpan() {
    override fun onClick(widget: View) {
        AlertDialog.Builder(fragment.requireContext())
            .setTitle(R.string.terms_and_conditions)
            .setMessage(seller.business_terms)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }
}
