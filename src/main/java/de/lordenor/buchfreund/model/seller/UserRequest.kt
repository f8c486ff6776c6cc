/*
 * Represents a user's request to a seller about a book. Gson's SerializedName annotations map
 * snake_case JSON keys onto the properties. Each request carries the request message, optional
 * image and video flags, an optional image message and the seller's reply.
 */
package de.lordenor.buchfreund.model.seller

import com.google.gson.annotations.SerializedName

/**
 * sellerResponded is a nullable string rather than a boolean, and all dates remain unparsed
 * strings.
 */
data class UserRequest(
        val id: Int,
        @SerializedName("seller_id") val sellerId: Int,
        @SerializedName("book_id") val bookId: Int,
        @SerializedName("data_source") val dataSource: Int,
        @SerializedName("insert_date") val insertDate: String,
        @SerializedName("update_date") val updateDate: String?,
        @SerializedName("user_request_message") val userRequestMessage: String,
        @SerializedName("user_request_image") val userRequestImage: Boolean?,
        @SerializedName("user_request_image_message") val userRequestImageMessage: String?,
        @SerializedName("user_request_video") val userRequestVideo: Boolean?,
        @SerializedName("seller_message") val sellerMessage: String?,
        @SerializedName("seller_responded") val sellerResponded: String?
) {
}
