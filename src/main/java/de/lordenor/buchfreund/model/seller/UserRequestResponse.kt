/*
 * Holds a returned user request: its ids, data source, an optional seller message and product
 * images.
 */
package de.lordenor.buchfreund.model.seller

data class UserRequestResponse(
    private val id: Int,
    private val seller_id: Int,
    private val book_id: Int,
    private val data_source: Int,
    private val seller_message: String?,
    private val product_images: UserRequestProductImages
)
