/*
 * Holds a book_id and four optional identifiers as private read-only values, with value equality
 * over all five. hashCode and equals use the same fields, so equal requests hash alike and can
 * serve as map keys.
 */
package de.lordenor.buchfreund.model

/**
 * Only book_id is non-null. The nullable values compare equal when both are null and hash to 0.
 */
class BookRequest(private val uuid: String?, private val book_id: String, private val data_source: Int?, private val seller_id: Int?, private val user_price_offer_id: Int?) {

    override fun hashCode(): Int {
        var result = uuid?.hashCode() ?: 0
        result = 31 * result + book_id.hashCode()
        result = 31 * result + (data_source?.hashCode() ?: 0)
        result = 31 * result + (seller_id?.hashCode() ?: 0)
        result = 31 * result + (user_price_offer_id?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "BookRequest(uuid=$uuid, book_id=$book_id, data_source=$data_source, seller_id=$seller_id, user_price_offer_id=$user_price_offer_id)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BookRequest) return false

        if (uuid != other.uuid) return false
        if (book_id != other.book_id) return false
        if (data_source != other.data_source) return false
        if (seller_id != other.seller_id) return false
        if (user_price_offer_id != other.user_price_offer_id) return false

        return true
    }
}
