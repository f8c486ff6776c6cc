package app.ui

import android.content.Context
import de.lordenor.buchfreund.R

class PaymentUtils {

    companion object {
        fun getLocalizedPaymentMethods(context: Context, paymentMethods: List<String>): List<String> {
            // Names with no case are kept as they are, so position i of the result still names
            // paymentMethods[i]. The PayPal and Stripe variants all map to one string each, so the
            // output can hold duplicates.
            return paymentMethods.map { paymentMethod ->
                when (paymentMethod) {
                    "Vorauskasse" -> context.getString(R.string.prepayment)
                    "Rechnung" -> context.getString(R.string.invoice)
                    "RechnungVorausVorbehalt" -> context.getString(R.string.invoice_prepayment)
                    "Diners Club" -> context.getString(R.string.diners_club)
                    "Carte Blance" -> context.getString(R.string.carte_blance)
                    "American Express" -> context.getString(R.string.american_express)
                    "Euro-Card Master-Card" -> context.getString(R.string.euro_card_master_card)
                    "Visa" -> context.getString(R.string.visa)
                    "JCB" -> context.getString(R.string.jcb)
                    "Nachnahme" -> context.getString(R.string.cash_on_delivery)
                    "Paypal" -> context.getString(R.string.paypal)
                    "PayumPaypalTest" -> context.getString(R.string.paypal)
                    "PayumPaypalLive" -> context.getString(R.string.paypal)
                    "PayumStripeTest" -> context.getString(R.string.stripe)
                    "PayumStripeLive" -> context.getString(R.string.stripe)
                    "Stripe" -> context.getString(R.string.stripe)
                    "Moneybookers" -> context.getString(R.string.moneybookers)
                    else -> paymentMethod
                }
            }
        }

        // maps each letter of the ISO code to its regional indicator symbol
        fun countryFlagEmoji(iso: String): String {
            // Only uppercase A–Z map onto regional indicators. For example, 'D' is 0x44, and 0x44
            // - 0x41 + 0x1F1E6 gives 0x1F1E9. Each result needs a surrogate pair, which
            // Character.toChars supplies.
            return iso.indices
                .map { iso.codePointAt(it) - 0x41 + 0x1F1E6 }
                .joinToString("") { String(Character.toChars(it)) }
        }
    }
}
