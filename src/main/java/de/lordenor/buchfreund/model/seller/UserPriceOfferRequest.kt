/*
 * Request body for creating a price offer, with property names written as snake_case keys.
 */
package de.lordenor.buchfreund.model.seller

data class UserPriceOfferRequest(
    val book_id: String,
    val data_source: Int,
    val user_price: Double,
    val user_price_valid_hours: Int,
    val user_seller_message: String?
) {
}
