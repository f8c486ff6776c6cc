/*
 * Points at one item within a cart; the uuid may be null.
 */
package de.lordenor.buchfreund.model

data class CartItemRequest(
        val uuid: String?,
        val cart_id: Int,
        val cart_item_id: Int)
