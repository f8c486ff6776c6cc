/*
 * Holds what a seller request sends: the seller and book ids, data source, a message, and optional
 * image and video fields.
 */
package de.lordenor.buchfreund.model.seller

data class UserRequestRequest(
    private val seller_id: Int,
    private val book_id: String,
    private val data_source: Int,
    private val user_request_message: String,
    private val user_request_image: Boolean?,
    private val user_request_image_message: String?,
    private val user_request_video: Boolean?
)
