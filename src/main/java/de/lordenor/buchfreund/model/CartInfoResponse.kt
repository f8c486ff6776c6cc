package de.lordenor.buchfreund.model

/**
 * Holds separate book and cart counts, plus a success flag and non-nullable message.
 */
data class CartInfoResponse(val cnt_books: Int, val cnt_carts: Int, val success: Boolean, val message: String)
