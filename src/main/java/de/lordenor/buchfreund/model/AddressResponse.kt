/*
 * Pairs a mutable error flag with a message; both are required and non-null.
 */
package de.lordenor.buchfreund.model

data class AddressResponse(
    var error: Boolean,
    var message: String,
)
