/*
 * Search carries the filters of one book search plus a mutable page number, and turns itself into
 * a SearchHistory entry tagged with the source it ran against.
 */
package de.lordenor.buchfreund.model

/**
 * page is a var so the same filters can be paged through; storage_place sits in the body, not the
 * constructor, so the data-class equals, hashCode and toString ignore it.
 */
data class Search(
    var page: Int = 1,
    val search_term: String? = null,
    val title: String? = null,
    val isbn: String? = null,
    private val asin: String? = null,
    val author: String? = null,
    val publisher: String? = null,
    val publication_year_from: String? = null,
    val publication_year_to: String? = null,
    val order_number: String? = null,
    val category: Int? = null,
    val seller_id: Int? = null,
    val country: Int? = null,
    val first_edition: Boolean? = null,
    val dust_jacket: Boolean? = null,
    val signed: Boolean? = null,
    val with_picture: Boolean? = null,
    val sort: Sort? = null
) {
    /** Storage place of the seller's own stock; only the seller stock search sets it. */
    var storage_place: String? = null

    /**
     * Copies every filter, and leaves out page and storage_place; the caller's dataSource is
     * compared in SearchHistory.equals, so the same filters from two sources stay distinct
     * entries.
     */
    fun toSearchHistory(dataSource: Int): SearchHistory {
        return SearchHistory(
            search_term = this.search_term,
            title = this.title,
            isbn = this.isbn,
            asin = this.asin,
            author = this.author,
            publisher = this.publisher,
            publication_year_from = this.publication_year_from,
            publication_year_to = this.publication_year_to,
            order_number = this.order_number,
            category = this.category,
            seller_id = this.seller_id,
            country = this.country,
            first_edition = this.first_edition,
            dust_jacket = this.dust_jacket,
            signed = this.signed,
            with_picture = this.with_picture,
            sort = this.sort,
            dataSource = dataSource
        )
    }
}
