/*
 * Payment state for a purchase, tied to a token, with captured and canceled flags.
 */
package de.lordenor.buchfreund.model

data class PayumPaymentInfo(
        val id: Int,
        val token: String,
        val purchase_id: Int,
        val captured: Boolean,
        val canceled: Boolean)
