/*
 * Models one book listing whose properties have private setters, so code outside the class can
 * only read them and values can be written from outside only by reflection, for example by Gson,
 * whose @SerializedName keys map JSON names such as seller_id and data_source onto the camelCase
 * properties. buildImageUrl derives an image address from dataSource plus id or orderNumber.
 * getConditionText turns the numeric condition string into a label from R.array.condition.
 * copyDetailsFrom merges a handful of detail fields from a second Book and sets didSetDetails.
 * equals, hashCode and toString cover the same fields, including the lateinit ones, which throw
 * UninitializedPropertyAccessException when read before being assigned.
 */
package de.lordenor.buchfreund.model

import android.content.Context
import com.google.gson.annotations.SerializedName
import de.lordenor.buchfreund.R

/**
 * Represents a book listing.
 *
 * This class contains book information including metadata, pricing and
 * seller details, and provides utility methods for localization and
 * image URL construction.
 */
class Book {
    /**
     * Starts at 0. Because every property has an initializer or is lateinit, the class has a
     * no-argument constructor, which Gson uses, so this default survives when the JSON lacks the
     * key. buildImageUrl puts the value into the path for dataSource 1.
     */
    var id: Int = 0
        private set
    var category_id: Int? = null
        private set

    /**
     * Identifier of the seller.
     */
    @SerializedName("seller_id") var sellerId: Int? = null
        private set

    private var wishlist_id: Int = 0
    private var goodreads_id: Int? = null
    private var work_ratings_count: Int? = null
    private var average_rating: Double? = null

    /**
     * Data source identifier; selects how image URLs are built.
     */
    @SerializedName("data_source") var dataSource: Int = 0
        private set

    /**
     * European Article Number (barcode) for the book.
     */
    var ean: String? = null
        private set

    /**
     * Amazon Standard Identification Number.
     */
    private var asin: String? = null

    /**
     * International Standard Book Number.
     */
    var isbn: String? = null
        private set

    /**
     * Display name of the seller.
     */
    var seller_name: String? = null
        private set

    /**
     * Seller's city.
     */
    private var seller_city: String? = null

    /**
     * Seller's country.
     */
    private var seller_country: String? = null

    /**
     * Short form of the seller's country.
     */
    private var seller_country_short: String? = null

    private var rewrite_name: String? = null

    private var weight: Double? = null

    /**
     * The book title.
     */
    var title: String? = null
        private set

    /**
     * The author name(s).
     */
    var author: String? = null
        private set

    /**
     * Number of books available in stock.
     */
    private var stock: Int = 0

    /**
     * Book price in the specified currency.
     */
    var price: Double = 0.0
        private set

    var discount: Double? = null
        private set

    /**
     * Currency code.
     */
    lateinit var currency: String
        private set

    /**
     * Internal order reference number.
     */
    @SerializedName("order_number") lateinit var orderNumber: String
        private set

    /**
     * Storage location identifier.
     */
    private var storage_place: String? = null

    /**
     * Seller's comment about the book.
     */
    lateinit var comment: String
        private set

    var format: String? = null
        private set

    private var einbandart: String? = null

    var page_info: String? = null
        private set

    private var cover: String? = null

    /**
     * Book condition code; index into R.array.condition.
     */
    private lateinit var condition: String

    /**
     * Keywords for search and categorization.
     */
    lateinit var keywords: String
        private set

    /**
     * Media type classification.
     */
    var media_type: String? = null
        private set

    /**
     * Unicode character representation of the media type.
     */
    lateinit var media_type_unicode_char: String
        private set

    var category: String? = null
        private set

    /**
     * Product page URL.
     */
    var product_url: String? = null
        private set

    /**
     * Like buzzword and coupon below, this private lateinit field is read by hashCode, toString
     * and equals. Those throw UninitializedPropertyAccessException if the field was never filled,
     * whether because the JSON key was missing or because its value was null.
     */
    private lateinit var language: String

    var caption: String? = null
        private set

    private lateinit var buzzword: String

    /**
     * Text displayed under the book in listings.
     */
    var text_under_the_book: String? = null
        private set

    /**
     * Edition information.
     */
    lateinit var edition: String
        private set

    var publisher: String? = null
        private set

    /**
     * Publication date information.
     */
    lateinit var date_of_publication: String
        private set

    /**
     * A non-null flag with a false default; copyDetailsFrom never touches it, unlike cntImage.
     */
    var image: Boolean = false
        private set

    /**
     * PayPal payment method support flag.
     */
    private var pay_pal: Boolean = false

    /**
     * Unlike the other flags this one is nullable, so null, false and true are three distinct
     * states for equals.
     */
    private var order_control: Boolean? = null

    private var first_edition: Boolean = false

    private var dust_jacked: Boolean = false

    private var signed: Boolean = false

    private var fixed_book_price: Boolean = false

    /**
     * List of supported payment methods.
     */
    lateinit var arr_payment_method: List<String>
        private set

    /**
     * List of tags associated with the book.
     */
    lateinit var arr_tag: List<String>
        private set

    private var shipping_price: Double? = null

    /**
     * YouTube video ID for the book.
     */
    @SerializedName("youtube_id") var youtubeId: String? = null
        private set

    private lateinit var coupon: String

    /**
     * List of the book's authors.
     */
    @SerializedName("arr_authors") var arrAuthors: List<Author>? = null
        private set

    private var product_form: String? = null

    /**
     * Seller's holiday message.
     */
    var holiday_message: String? = null
        private set

    /**
     * Start date of the seller's holiday.
     */
    var holiday_from: String? = null
        private set

    /**
     * End date of the seller's holiday.
     */
    var holiday_to: String? = null
        private set

    /**
     * Shipping cost.
     */
    var shipping: Double? = null
        private set

    /**
     * Number of images available for this book.
     */
    @SerializedName("cnt_image") var cntImage: Int? = null
        private set

    /**
     * Flag to track if book detail information has been copied in.
     */
    private var didSetDetails: Boolean = false

    /**
     * Read from the JSON key discount_price. Null and 0.0 both add 0 in hashCode, yet equals still
     * treats them as different.
     */
    @SerializedName("discount_price") var discountPrice: Double? = null
        private set

    /**
     * Expiration date for the discount.
     */
    var discount_end_date: String? = null
        private set

    private var discount_reason: String? = null

    /**
     * Constructs the image URL for the specified image number.
     *
     * Builds the appropriate URL based on data source and book ID.
     *
     * @param imageNr The image number to build the URL for
     * @return Complete URL for the specified book image, or null if data source is unsupported
     */
    fun buildImageUrl(imageNr: Int): String? {
        // Stays null unless dataSource matches a branch below, so the default 0 and every other
        // unhandled value give a null result that callers must handle.
        var imageUrl: String? = null

        // when is used as a statement without an else branch, so an unmatched value simply skips
        // the assignment.
        when (this.dataSource) {
            // Source 1 embeds both id and imageNr: id 42 with imageNr 3 yields a URL ending in
            // /42/3/image.jpg.
            1 ->
                imageUrl = "https://www.books.example/produkt-bilder-vorschau/" + id + "/" + imageNr + "/image.jpg"

            // Source 2 uses orderNumber alone, so every imageNr gives the same URL. orderNumber is
            // lateinit, so this branch throws UninitializedPropertyAccessException if it was never
            // set.
            2 ->
                imageUrl = "https://newbooks.example/product/image/small/" + orderNumber
        }

        return imageUrl
    }

    /**
     * Returns the array entry at the index parsed from condition, or an empty string when parsing
     * fails. Reading condition throws if it was never set, and a parsed index outside the array,
     * such as "-1", throws ArrayIndexOutOfBoundsException.
     */
    fun getConditionText(context: Context): String {
        // toIntOrNull does not trim, so " 2" with a leading space parses to null and falls through
        // to the empty string.
        val c: Int? = condition.toIntOrNull()
        if (c != null) {
            // The string array is loaded from resources on each call; c = 2 returns the third
            // entry.
            return context.resources.getStringArray(R.array.condition)[c]
        }
        // Reached for an empty condition, for non-numeric text, and for values beyond Int range
        // such as "99999999999".
        return ""
    }

    /**
     * Copies detailed book information from another Book instance
     * and marks that details have been set.
     *
     * @param b The Book instance containing detailed information to copy
     */
    fun copyDetailsFrom(b: Book) {
        // Only these six fields come from b and b is left unchanged. Each assignment is
        // unconditional, so a null in b overwrites a non-null value here.
        this.product_url = b.product_url
        this.holiday_message = b.holiday_message
        this.holiday_from = b.holiday_from
        this.holiday_to = b.holiday_to
        this.shipping = b.shipping
        this.cntImage = b.cntImage
        // didSetDetails is set only here. Because equals and hashCode include it and the copied
        // fields, this call changes the hash code, so a Book stored as a hash set element or map
        // key before the call is no longer found afterwards.
        this.didSetDetails = true
    }

    /**
     * Combines exactly the fields equals compares, in the same order, with the
     * multiply-by-31-and-add step. Null nullable fields contribute 0, non-null flags 1 or 0, and
     * Int overflow wraps silently.
     */
    override fun hashCode(): Int {
        // Worked start: id 5 and a null category_id give 31 * 5 + 0 = 155 after the next line.
        var result = id
        // A null category_id and an Int 0 contribute the same 0 term here; equals still tells them
        // apart.
        result = 31 * result + (category_id?.hashCode() ?: 0)
        result = 31 * result + (sellerId?.hashCode() ?: 0)
        result = 31 * result + wishlist_id
        result = 31 * result + (goodreads_id?.hashCode() ?: 0)
        result = 31 * result + (work_ratings_count?.hashCode() ?: 0)
        result = 31 * result + (average_rating?.hashCode() ?: 0)
        result = 31 * result + dataSource
        result = 31 * result + (ean?.hashCode() ?: 0)
        result = 31 * result + (asin?.hashCode() ?: 0)
        result = 31 * result + (isbn?.hashCode() ?: 0)
        result = 31 * result + (seller_name?.hashCode() ?: 0)
        result = 31 * result + (seller_city?.hashCode() ?: 0)
        result = 31 * result + (seller_country?.hashCode() ?: 0)
        result = 31 * result + (seller_country_short?.hashCode() ?: 0)
        result = 31 * result + (rewrite_name?.hashCode() ?: 0)
        result = 31 * result + (weight?.hashCode() ?: 0)
        result = 31 * result + (title?.hashCode() ?: 0)
        result = 31 * result + (caption?.hashCode() ?: 0)
        result = 31 * result + (author?.hashCode() ?: 0)
        result = 31 * result + (publisher?.hashCode() ?: 0)
        result = 31 * result + stock
        // price 0.0 contributes 0 here, the same as a null nullable Double.
        result = 31 * result + price.hashCode()
        result = 31 * result + (discount?.hashCode() ?: 0)
        result = 31 * result + (discountPrice?.hashCode() ?: 0)
        result = 31 * result + (discount_end_date?.hashCode() ?: 0)
        result = 31 * result + (discount_reason?.hashCode() ?: 0)
        // currency is the first lateinit field read here. It and every lateinit field below throw
        // UninitializedPropertyAccessException when unset, so hashCode cannot run on a partly
        // filled Book.
        result = 31 * result + currency.hashCode()
        result = 31 * result + orderNumber.hashCode()
        result = 31 * result + (storage_place?.hashCode() ?: 0)
        result = 31 * result + comment.hashCode()
        result = 31 * result + (format?.hashCode() ?: 0)
        result = 31 * result + (einbandart?.hashCode() ?: 0)
        result = 31 * result + (page_info?.hashCode() ?: 0)
        result = 31 * result + (cover?.hashCode() ?: 0)
        result = 31 * result + condition.hashCode()
        result = 31 * result + keywords.hashCode()
        result = 31 * result + (media_type?.hashCode() ?: 0)
        result = 31 * result + media_type_unicode_char.hashCode()
        result = 31 * result + (category?.hashCode() ?: 0)
        result = 31 * result + (product_url?.hashCode() ?: 0)
        result = 31 * result + language.hashCode()
        result = 31 * result + buzzword.hashCode()
        result = 31 * result + (text_under_the_book?.hashCode() ?: 0)
        result = 31 * result + edition.hashCode()
        result = 31 * result + date_of_publication.hashCode()
        result = 31 * result + (if (image) 1 else 0)
        result = 31 * result + (if (pay_pal) 1 else 0)
        // order_control goes through Boolean.hashCode, adding 1231 for true, 1237 for false and 0
        // for null, unlike the 1 or 0 added for the non-null flags.
        result = 31 * result + (order_control?.hashCode() ?: 0)
        result = 31 * result + (if (first_edition) 1 else 0)
        result = 31 * result + (if (dust_jacked) 1 else 0)
        result = 31 * result + (if (signed) 1 else 0)
        result = 31 * result + (if (fixed_book_price) 1 else 0)
        // List hash codes depend on element order, so the same payment methods in another order
        // normally hash differently and also fail equals.
        result = 31 * result + arr_payment_method.hashCode()
        result = 31 * result + arr_tag.hashCode()
        result = 31 * result + (shipping_price?.hashCode() ?: 0)
        result = 31 * result + (youtubeId?.hashCode() ?: 0)
        result = 31 * result + coupon.hashCode()
        result = 31 * result + (arrAuthors?.hashCode() ?: 0)
        result = 31 * result + (product_form?.hashCode() ?: 0)
        result = 31 * result + (holiday_message?.hashCode() ?: 0)
        result = 31 * result + (holiday_from?.hashCode() ?: 0)
        result = 31 * result + (holiday_to?.hashCode() ?: 0)
        result = 31 * result + (shipping?.hashCode() ?: 0)
        result = 31 * result + (cntImage?.hashCode() ?: 0)
        // As the final term, switching didSetDetails from false to true raises the result by
        // exactly 1 when the copied values happen to be unchanged.
        result = 31 * result + (if (didSetDetails) 1 else 0)
        return result
    }

    /**
     * Lists every field and labels the annotated ones by their JSON keys, such as seller_id and
     * cnt_image. Because it reads the lateinit fields, it throws on an instance where any of them
     * is unset.
     */
    override fun toString(): String {
        return "Book(id=$id, " +
                "category_id=$category_id, " +
                "seller_id=$sellerId, " +
                "wishlist_id=" + wishlist_id + ", " +
                "goodreads_id=" + goodreads_id + ", " +
                "work_ratings_count=" + work_ratings_count + ", " +
                "average_rating=" + average_rating + ", " +
                "data_source=$dataSource, " +
                "ean=$ean, " +
                "asin=$asin, " +
                "isbn=$isbn, " +
                "seller_name=$seller_name, " +
                "seller_city=" + seller_city + ", " +
                "seller_country=" + seller_country + ", " +
                "seller_country_short=" + seller_country_short + ", " +
                "rewrite_name=" + rewrite_name + ", " +
                "weight=" + weight + ", " +
                "title=$title, " +
                "caption=$caption, " +
                "author=$author, " +
                "publisher=$publisher, " +
                "stock=" + stock + ", " +
                "price=" + price + ", " +
                "discount=" + discount + ", " +
                "discount_price=$discountPrice, " +
                "discount_end_date=" + discount_end_date + ", " +
                "discount_reason=$discount_reason, " +
                "currency=$currency, " +
                "order_number=$orderNumber, " +
                "storage_place=" + storage_place + ", " +
                "comment=$comment, " +
                "format=$format, " +
                "einbandart=" + einbandart + ", " +
                "page_info=" + page_info + ", " +
                "cover=" + cover + ", " +
                "condition=$condition, " +
                "keywords=$keywords, " +
                "media_type=$media_type, " +
                "media_type_unicode_char=" + media_type_unicode_char + ", " +
                "category=" + category + ", " +
                "product_url=$product_url, " +
                "language=" + language + ", " +
                "buzzword=" + buzzword + ", " +
                "text_under_the_book=$text_under_the_book, " +
                "edition=$edition, " +
                "date_of_publication=" + date_of_publication + ", " +
                "image=" + image + ", " +
                "pay_pal=" + pay_pal + ", " +
                "order_control=" + order_control + ", " +
                "first_edition=" + first_edition + ", " +
                "dust_jacked=" + dust_jacked + ", " +
                "signed=" + signed + ", " +
                "fixed_book_price=" + fixed_book_price + ", " +
                "arr_payment_method=" + arr_payment_method + ", " +
                "arr_tag=" + arr_tag + ", " +
                "shipping_price=" + shipping_price + ", " +
                "youtube_id=$youtubeId, " +
                "coupon=" + coupon + ", " +
                "arr_authors=" + arrAuthors + ", " +
                "product_form=" + product_form + ", " +
                "holiday_message=" + holiday_message + ", " +
                "holiday_from=" + holiday_from + ", " +
                "holiday_to=" + holiday_to + ", " +
                "shipping=" + shipping + ", " +
                "cnt_image=" + cntImage + ", " +
                "didSetDetails=" + didSetDetails + ")"
    }

    /**
     * Returns false at the first differing field. Lateinit fields on either instance throw only
     * when the comparison reaches them, so two partly filled Books with different ids still return
     * false without throwing.
     */
    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        // Book is final, so this check admits only Book instances and keeps the comparison
        // symmetric.
        if (o !is Book) return false

        if (id != o.id) return false
        // This guarded form matches plain !=: it returns false when exactly one side is null or
        // when both are non-null and differ, and it continues when both are null.
        if (if (category_id != null) category_id != o.category_id else o.category_id != null) return false
        if (if (sellerId != null) sellerId != o.sellerId else o.sellerId != null) return false
        if (wishlist_id != o.wishlist_id) return false
        if (if (goodreads_id != null) goodreads_id != o.goodreads_id else o.goodreads_id != null) return false
        if (if (work_ratings_count != null) work_ratings_count != o.work_ratings_count else o.work_ratings_count != null) return false
        if (if (average_rating != null) average_rating != o.average_rating else o.average_rating != null) return false
        if (dataSource != o.dataSource) return false
        if (if (ean != null) ean != o.ean else o.ean != null) return false
        if (if (asin != null) asin != o.asin else o.asin != null) return false
        if (if (isbn != null) isbn != o.isbn else o.isbn != null) return false
        // Kotlin's != already handles null on both sides, so the unguarded comparisons behave the
        // same as the guarded ones.
        if (seller_name != o.seller_name) return false
        if (if (seller_city != null) seller_city != o.seller_city else o.seller_city != null) return false
        if (if (seller_country != null) seller_country != o.seller_country else o.seller_country != null) return false
        if (if (seller_country_short != null) seller_country_short != o.seller_country_short else o.seller_country_short != null) return false
        if (if (rewrite_name != null) rewrite_name != o.rewrite_name else o.rewrite_name != null) return false
        if (if (weight != null) weight != o.weight else o.weight != null) return false
        if (title != o.title) return false
        if (if (caption != null) caption != o.caption else o.caption != null) return false
        if (if (author != null) author != o.author else o.author != null) return false
        if (if (publisher != null) publisher != o.publisher else o.publisher != null) return false
        if (stock != o.stock) return false
        if (price != o.price) return false
        if (discount != o.discount) return false
        if (discountPrice != o.discountPrice) return false
        if (discount_end_date != o.discount_end_date) return false
        if (if (discount_reason != null) discount_reason != o.discount_reason else o.discount_reason != null) return false
        if (currency != o.currency) return false
        if (orderNumber != o.orderNumber) return false
        if (if (storage_place != null) storage_place != o.storage_place else o.storage_place != null) return false
        if (comment != o.comment) return false
        if (if (format != null) format != o.format else o.format != null) return false
        if (if (einbandart != null) einbandart != o.einbandart else o.einbandart != null) return false
        if (if (page_info != null) page_info != o.page_info else o.page_info != null) return false
        if (if (cover != null) cover != o.cover else o.cover != null) return false
        if (condition != o.condition) return false
        if (keywords != o.keywords) return false
        if (if (media_type != null) media_type != o.media_type else o.media_type != null) return false
        if (media_type_unicode_char != o.media_type_unicode_char) return false
        if (if (category != null) category != o.category else o.category != null) return false
        if (if (product_url != null) product_url != o.product_url else o.product_url != null) return false
        if (language != o.language) return false
        if (buzzword != o.buzzword) return false
        if (if (text_under_the_book != null) text_under_the_book != o.text_under_the_book else o.text_under_the_book != null) return false
        if (edition != o.edition) return false
        if (date_of_publication != o.date_of_publication) return false
        if (image != o.image) return false
        if (pay_pal != o.pay_pal) return false
        if (if (order_control != null) order_control != o.order_control else o.order_control != null) return false
        if (first_edition != o.first_edition) return false
        if (dust_jacked != o.dust_jacked) return false
        if (signed != o.signed) return false
        if (fixed_book_price != o.fixed_book_price) return false
        // Lists compare element by element in order, so the lists ["a", "b"] and ["b", "a"] are
        // unequal.
        if (arr_payment_method != o.arr_payment_method) return false
        if (arr_tag != o.arr_tag) return false
        if (if (shipping_price != null) shipping_price != o.shipping_price else o.shipping_price != null) return false
        if (if (youtubeId != null) youtubeId != o.youtubeId else o.youtubeId != null) return false
        if (coupon != o.coupon) return false
        if (if (arrAuthors != null) arrAuthors != o.arrAuthors else o.arrAuthors != null) return false
        if (if (product_form != null) product_form != o.product_form else o.product_form != null) return false
        if (if (holiday_message != null) holiday_message != o.holiday_message else o.holiday_message != null) return false
        if (if (holiday_from != null) holiday_from != o.holiday_from else o.holiday_from != null) return false
        if (if (holiday_to != null) holiday_to != o.holiday_to else o.holiday_to != null) return false
        if (if (shipping != null) shipping != o.shipping else o.shipping != null) return false
        if (if (cntImage != null) cntImage != o.cntImage else o.cntImage != null) return false
        // This last check makes a Book that went through copyDetailsFrom unequal to an otherwise
        // identical Book that did not.
        return didSetDetails == o.didSetDetails
    }
}
