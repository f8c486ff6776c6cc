/*
 * Reports whether a wishlist call failed, with a message alongside.
 */
package de.lordenor.buchfreund.model

data class WishlistResponse(
    val error : Boolean,
    val message : String,
    )
