package de.lordenor.buchfreund.model

/**
 * book_id is a String while id is an Int; book holds the full record.
 */
data class CartItem(
        val id: Int,
        val book_id: String,
        val quantity: Int,
        val book: Book
        )
