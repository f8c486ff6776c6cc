/*
 * Holds an offer id with an optional message and an optional accepted price.
 */
package de.lordenor.buchfreund.model.seller

data class UserPriceOfferResponse(
    val id: Int,
    val seller_user_message: String?,
    val accepted_price: Double?
) {
}
