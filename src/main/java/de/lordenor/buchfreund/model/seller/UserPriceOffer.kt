package de.lordenor.buchfreund.model.seller

import de.lordenor.buchfreund.model.Book

/**
 * Seller reply fields, update_date and accepted_price may be null; insert_date and expire_date are
 * required strings.
 */
data class UserPriceOffer(
    val id: Int,
    val book_id: Int,
    val data_source: Int,
    val book: Book,
    val insert_date: String,
    val update_date: String?,
    val user_price: Double,
    val user_price_valid_hours: Int,
    val user_seller_message: String?,
    val seller_response_at: String?,
    val seller_user_message: String?,
    val accepted_price: Double?,
    val expire_date: String
) {
}
