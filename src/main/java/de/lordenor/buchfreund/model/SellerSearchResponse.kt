/*
 * Immutable result holding a seller list with a total count and a limit.
 */
package de.lordenor.buchfreund.model

data class SellerSearchResponse(val cnt_total: Int, val limit: Int, val arr_seller: List<Seller>)
