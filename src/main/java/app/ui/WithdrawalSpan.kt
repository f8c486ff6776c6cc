/*
 * Makes a clickable text span that opens a dialog with the seller's cancellation text as its
 * message, closed by an OK button that does nothing more.
 */
package app.ui

import android.text.style.ClickableSpan
import android.view.View
import androidx.appcompat.app.AlertDialog
import de.lordenor.buchfreund.R
import de.lordenor.buchfreund.model.Seller

class WithdrawalSpan(
	private val fragment: CheckoutFragment,
	private val seller: Seller
) : ClickableSpan() {
	override fun onClick(widget: View) {
		val dialog = AlertDialog.Builder(fragment.requireContext()).apply {
			setTitle(R.string.right_of_withdrawal)
			setMessage(seller.cancellation)
			setPositiveButton(android.R.string.ok, null)
		}.create()
		dialog.show()
	}
}
