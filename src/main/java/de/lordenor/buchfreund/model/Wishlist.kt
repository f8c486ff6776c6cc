/*
 * Models a wishlist; Gson maps the JSON key wishlist_items onto wishlistItems.
 */
package de.lordenor.buchfreund.model

import com.google.gson.annotations.SerializedName

/**
 * The primary constructor is private, so outside code cannot set standard, public or name
 * directly.
 */
data class Wishlist private constructor(
    @SerializedName("wishlist_items") val wishlistItems : ArrayList<WishlistItem>,
    val standard : Boolean,
    val public : Boolean,
    val name : String,
    val insert_date : String,
) {
    // New wishlists are always the non-public standard list
    constructor(wishlist_items : ArrayList<WishlistItem>, insert_date : String) :
        this(wishlist_items, true, false, "Standard", insert_date)
}
