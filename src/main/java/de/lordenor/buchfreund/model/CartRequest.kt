/*
 * Cart request keyed by country; uuid, cart id and coupon code may be null.
 */
package de.lordenor.buchfreund.model

data class CartRequest(
        val uuid: String?,
        val cart_id: Int?,
        val country_id: Int,
        val coupon_code: String?)
