/*
 * Models one wishlist entry; Gson maps the keys data_source, book_id and temp_book onto the
 * camelCase properties.
 */
package de.lordenor.buchfreund.model

import com.google.gson.annotations.SerializedName

data class WishlistItem private constructor(
    @SerializedName("data_source") val dataSource: Int,
    @SerializedName("book_id") val bookId: String,
    @SerializedName("temp_book") val tempBook : Book? ,
    val book : Book,
    val last_price : Double,
    val deleted : Boolean,
    val insert_date : String

) {
    /**
     * The public constructor fixes deleted to false, so new items never start deleted; temp_book
     * may be null.
     */
    constructor(
        data_source: Int,
        book_id: String,
        temp_book : Book?,
        book : Book,
        last_price : Double,
        insert_date : String
    ) : this(data_source, book_id, temp_book, book, last_price, false, insert_date)
}
