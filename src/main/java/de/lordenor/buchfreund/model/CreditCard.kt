/*
 * Card details: type, number as an Int, CVV and expiration date as strings.
 */
package de.lordenor.buchfreund.model

data class CreditCard(
        val credit_card_type: String,
        val credit_card_number: Int,
        val credit_card_cvv: String,
        val credit_expiration_date: String
        )
