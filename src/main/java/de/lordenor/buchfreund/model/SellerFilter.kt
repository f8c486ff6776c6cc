/*
 * Seller search criteria; the two-argument constructor leaves the three optional flags null.
 */
package de.lordenor.buchfreund.model

data class SellerFilter (
    val seller: String?,
    val oc_only: Boolean?,
    val discount_only: Boolean?,
    val selected_letter: String?,
    val page: Int
) {
    constructor(seller: String?, page: Int) : this(seller, null, null, null, page)
}
