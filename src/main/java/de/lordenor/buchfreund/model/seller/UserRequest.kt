package de.lordenor.buchfreund.model.seller

/**
 * Besides insert_date, only user_request_message is required text; media flags and seller fields
 * may be null.
 */
data class UserRequest(
        val id: Int,
        val seller_id: Int,
        val book_id: Int,
        val data_source: Int,
        val insert_date: String,
        val update_date: String?,
        val user_request_message: String,
        val user_request_image: Boolean?,
        val user_request_image_message: String?,
        val user_request_video: Boolean?,
        val seller_message: String?,
        val seller_responded: String?
) {
}
