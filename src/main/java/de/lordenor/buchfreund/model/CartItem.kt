/*
 * One cart line: the book, its id as a string, and the quantity.
 */
package de.lordenor.buchfreund.model

import com.google.gson.annotations.SerializedName

data class CartItem(
        val id: Int,
        @SerializedName("book_id") val bookId: String,
        val quantity: Int,
        val book: Book
        )
