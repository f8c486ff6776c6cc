/*
 * Payment reply holding a url and a token, both non-null strings.
 */
package de.lordenor.buchfreund.model

data class PaymentResponse(val url: String, val token: String)
