/*
 * Holds one page of price offers, with the current page number and the page count.
 */
package de.lordenor.buchfreund.model.seller

data class UserPriceOfferList(
        val priceOffers: List<UserPriceOffer>,
        val currentPage: Int,
        val nbPages: Int
) {
}
