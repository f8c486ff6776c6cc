/*
 * Represents one user's price offer for a book. Gson's SerializedName annotations map the JSON
 * snake_case keys onto the camelCase properties. Each offer carries the offered price, its
 * validity in hours, messages in both directions and an optional accepted price.
 */
package de.lordenor.buchfreund.model.seller

import com.google.gson.annotations.SerializedName

import de.lordenor.buchfreund.model.Book

/**
 * Dates stay unparsed strings. updateDate, both messages, sellerResponseAt and acceptedPrice are
 * nullable.
 */
data class UserPriceOffer(
    val id: Int,
    @SerializedName("book_id") val bookId: Int,
    @SerializedName("data_source") val dataSource: Int,
    val book: Book,
    @SerializedName("insert_date") val insertDate: String,
    @SerializedName("update_date") val updateDate: String?,
    @SerializedName("user_price") val userPrice: Double,
    @SerializedName("user_price_valid_hours") val userPriceValidHours: Int,
    @SerializedName("user_seller_message") val userSellerMessage: String?,
    @SerializedName("seller_response_at") val sellerResponseAt: String?,
    @SerializedName("seller_user_message") val sellerUserMessage: String?,
    @SerializedName("accepted_price") val acceptedPrice: Double?,
    @SerializedName("expire_date") val expireDate: String
) {
}
