/*
 * Builds a wishlist request keyed by book_id, with an optional data source and seller.
 */
package de.lordenor.buchfreund.model

data class WishlistRequest private constructor(
    val wishlist_id: Int?,
    val wishlist_item_id: Int?,
    val book_id: String,
    val data_source: Int?,
    val seller_id: Int?
                            ) {
    /**
     * This is the only public constructor, so wishlist_id and wishlist_item_id always start null.
     */
    constructor(book_id: String, data_source: Int?, seller_id: Int?) :
        this(null, null, book_id, data_source, seller_id)
    }
