/*
 * SearchHistory records a past search's filters with its data source, and turns them back into a
 * parameter map or a Search. equals treats empty strings, zero ids and false flags as unset, and
 * hashCode is built so that values equal under that rule hash alike. toSearch reverses
 * Search.toSearchHistory, except that page and storage_place are not stored and so come back as
 * defaults. sort travels along but plays no part in equality or in the map.
 */
package de.lordenor.buchfreund.model

class SearchHistory(
    val search_term: String?,
    val title: String?,
    val isbn: String?,
    private val asin: String?,
    val author: String?,
    val publisher: String?,
    val publication_year_from: String?,
    val publication_year_to: String?,
    val order_number: String?,
    private val category: Int?,
    private val seller_id: Int?,
    private val country: Int?,
    private val first_edition: Boolean?,
    private val dust_jacket: Boolean?,
    private val signed: Boolean?,
    private val with_picture: Boolean?,
    private val sort: Sort?,
    val dataSource: Int,
) {
    /**
     * Not a constructor field and not part of equals or hashCode; in this class only toString
     * reads it.
     */
    var total: Int = 0

    /**
     * Keeps only set filters: strings must be non-empty, seller_id and country non-zero, flags
     * true; e.g. first_edition=false and country=0 add no keys. category is added even when it is
     * 0, and sort and dataSource are never added.
     */
    fun toMap(): Map<String, Any?> {
        // A HashMap, so the order of the keys is unspecified.
        val params = hashMapOf<String, Any?>()
        if (!this.search_term.isNullOrEmpty()) {
            params["search_term"] = this.search_term
        }
        if (!this.title.isNullOrEmpty()) {
            params["title"] = this.title
        }
        if (!this.isbn.isNullOrEmpty()) {
            params["isbn"] = this.isbn
        }
        if (!this.asin.isNullOrEmpty()) {
            params["asin"] = this.asin
        }
        if (!this.author.isNullOrEmpty()) {
            params["author"] = this.author
        }
        if (!this.publisher.isNullOrEmpty()) {
            params["publisher"] = this.publisher
        }
        if (!this.publication_year_from.isNullOrEmpty()) {
            params["publication_year_from"] = this.publication_year_from
        }
        if (!this.publication_year_to.isNullOrEmpty()) {
            params["publication_year_to"] = this.publication_year_to
        }
        if (!this.order_number.isNullOrEmpty()) {
            params["order_number"] = this.order_number
        }
        if (this.category != null) params["category"] = this.category
        // The elvis turns null into 0, so a single comparison drops both a missing and a zero id.
        if ((this.seller_id ?: 0) != 0) params["seller_id"] = this.seller_id
        if ((this.country ?: 0) != 0) params["country"] = this.country
        // False is left out just like null, so a flag can only ever appear as true.
        if (this.first_edition == true) params["first_edition"] = this.first_edition
        if (this.dust_jacket == true) params["dust_jacket"] = this.dust_jacket
        if (this.signed == true) params["signed"] = this.signed
        if (this.with_picture == true) params["with_picture"] = this.with_picture
        return params
    }

    /**
     * Lets equals treat a zero id the same as a missing one.
     */
    fun isNullOrZero(integer: Int?): Boolean {
        return integer == null || integer == 0
    }

    /**
     * Lets equals treat a false flag the same as a missing one.
     */
    fun isNotTrue(b: Boolean?): Boolean {
        return b == null || !b
    }

    // Empty, zero and false values count as unset, so two unset filters are equal.
    override fun equals(other: Any?): Boolean {
        // A null or non-SearchHistory argument fails the safe cast and yields false.
        val history = other as? SearchHistory ?: return false
        // Since && binds tighter than ||, each clause passes when both sides are unset or both are
        // equal; e.g. title null vs "" passes, country 0 vs null passes, signed false vs true
        // fails. sort and total are not compared, so two searches that differ only in sort are
        // equal.
        return (search_term.isNullOrEmpty() && history.search_term.isNullOrEmpty() || search_term == history.search_term)
                && (title.isNullOrEmpty() && history.title.isNullOrEmpty() || title == history.title)
                && (isbn.isNullOrEmpty() && history.isbn.isNullOrEmpty() || isbn == history.isbn)
                && (asin.isNullOrEmpty() && history.asin.isNullOrEmpty() || asin == history.asin)
                && (author.isNullOrEmpty() && history.author.isNullOrEmpty() || author == history.author)
                && (publisher.isNullOrEmpty() && history.publisher.isNullOrEmpty() || publisher == history.publisher)
                && (publication_year_from.isNullOrEmpty() && history.publication_year_from.isNullOrEmpty() || publication_year_from == history.publication_year_from)
                && (publication_year_to.isNullOrEmpty() && history.publication_year_to.isNullOrEmpty() || publication_year_to == history.publication_year_to)
                && (order_number.isNullOrEmpty() && history.order_number.isNullOrEmpty() || order_number == history.order_number)
                && (isNullOrZero(category) && isNullOrZero(history.category) || category == history.category)
                && (isNullOrZero(seller_id) && isNullOrZero(history.seller_id) || seller_id == history.seller_id)
                && (isNullOrZero(country) && isNullOrZero(history.country) || country == history.country)
                && (isNotTrue(first_edition) && isNotTrue(history.first_edition) || first_edition == history.first_edition)
                && (isNotTrue(dust_jacket) && isNotTrue(history.dust_jacket) || dust_jacket == history.dust_jacket)
                && (isNotTrue(signed) && isNotTrue(history.signed) || signed == history.signed)
                && (isNotTrue(with_picture) && isNotTrue(history.with_picture) || with_picture == history.with_picture)
                && dataSource == history.dataSource
    }

    /**
     * Each field is folded in with the multiplier 31. A missing value adds 0, so a null and a zero
     * category, seller_id or country, and a null and a false flag, hash alike.
     */
    override fun hashCode(): Int {
        // A null string adds 0, and an empty string's hash is also 0, so null and "" land alike,
        // as equals requires.
        var result = search_term?.hashCode() ?: 0
        result = 31 * result + (title?.hashCode() ?: 0)
        result = 31 * result + (isbn?.hashCode() ?: 0)
        result = 31 * result + (asin?.hashCode() ?: 0)
        result = 31 * result + (author?.hashCode() ?: 0)
        result = 31 * result + (publisher?.hashCode() ?: 0)
        result = 31 * result + (publication_year_from?.hashCode() ?: 0)
        result = 31 * result + (publication_year_to?.hashCode() ?: 0)
        result = 31 * result + (order_number?.hashCode() ?: 0)
        // A null id adds 0, the same as a zero id, matching isNullOrZero in equals.
        result = 31 * result + (category ?: 0)
        result = 31 * result + (seller_id ?: 0)
        result = 31 * result + (country ?: 0)
        result = 31 * result + (first_edition?.takeIf { it }?.hashCode() ?: 0)
        result = 31 * result + (dust_jacket?.takeIf { it }?.hashCode() ?: 0)
        result = 31 * result + (signed?.takeIf { it }?.hashCode() ?: 0)
        result = 31 * result + (with_picture?.takeIf { it }?.hashCode() ?: 0)
        // dataSource is folded in last, while sort and total stay out, so the hashed fields are
        // exactly the ones equals checks.
        result = 31 * result + dataSource
        return result
    }

    /**
     * Rebuilds a Search with page at its default of 1 and storage_place unset, because neither is
     * kept here; dataSource and total are not carried over.
     */
    fun toSearch(): Search {
        return Search(
            search_term = search_term,
            title = title,
            isbn = isbn,
            asin = asin,
            author = author,
            publisher = publisher,
            publication_year_from = publication_year_from,
            publication_year_to = publication_year_to,
            order_number = order_number,
            category = category,
            seller_id = seller_id,
            country = country,
            first_edition = first_edition,
            dust_jacket = dust_jacket,
            signed = signed,
            with_picture = with_picture,
            sort = sort
        )
    }

    /**
     * Prints every field, the private ones and total included, in constructor order with total
     * last.
     */
    override fun toString(): String {
        return "SearchHistory(search_term=$search_term, title=$title, isbn=$isbn, asin=$asin, author=$author, publisher=$publisher, publication_year_from=$publication_year_from, publication_year_to=$publication_year_to, order_number=$order_number, category=$category, seller_id=$seller_id, country=$country, first_edition=$first_edition, dust_jacket=$dust_jacket, signed=$signed, with_picture=$with_picture, sort=$sort, dataSource=$dataSource, total=$total)"
    }
}
