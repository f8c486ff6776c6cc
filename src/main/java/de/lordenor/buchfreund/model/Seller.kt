/*
 * Models a seller record filled through Gson, with address, special-offer, payment and detail
 * fields. postProcess trims paymentMethods to the entries not in ignoredPaymentMethods and falls
 * back to a single entry when nothing remains. copyDetailsFrom later pulls the nullable detail
 * fields over from another Seller and sets didSetDetails. equals, hashCode and toString are
 * written by hand over every field, so each lateinit field must be set before any of them is
 * called, or Kotlin throws UninitializedPropertyAccessException.
 */
package de.lordenor.buchfreund.model

import com.google.gson.annotations.SerializedName
import de.lordenor.buchfreund.PostProcessingEnabler

/**
 * postProcess reads and changes paymentMethods, so it only works once that field has been set.
 */
class Seller : PostProcessingEnabler.PostProcessor{
    lateinit var country_short: String

    companion object{
        /**
         * Names dropped by postProcess; matching uses String equality, so a name that differs only
         * in case or spacing is kept.
         */
        val ignoredPaymentMethods = arrayOf("PayumPaypalTest","PayumStripeTest", "Paypal", "Visa", "Euro-Card Master-Card", "American Express", "Diners Club", "JCB", "Carte Blance")
    }
    /**
     * Stays 0 when the input gives no id, and it seeds hashCode.
     */
    var id = 0
    lateinit var name1: String
    var name2: String? = null
    lateinit var rewrite_name: String
    lateinit var street: String
    lateinit var zip_code: String
    lateinit var city: String
    lateinit var country: String
    lateinit var salutation: String

    lateinit var wh_book_version: String

    /**
     * Private and never assigned by this class's own code; inside the class only equals, hashCode
     * and toString read it, as with special_from and paypal_address.
     */
    private var alias_name: String? = null

    private lateinit var special_from: String
    lateinit var special_till: String
    var special_percent = 0f
    private var special_active = false
    var special_count_books: String? = null


    private lateinit var paypal_address: String
    var phone: String? = null
    var fax: String? = null
    lateinit var tax_id: String
    lateinit var email: String
    /**
     * Bound to the JSON key payment_methods; an ArrayList so postProcess can remove and add
     * entries in place.
     */
    @SerializedName("payment_methods") lateinit var paymentMethods: ArrayList<String>
    private var organizations: List<String>? = null

    // Details stuff
    var description: String? = null
    var business_terms: String? = null
    var cancellation: String? = null
    private var imprint: String? = null
    var privacy: String? = null
    var shipping_time1: String? = null
    var shipping_time2: String? = null
    var shipping_time3: String? = null
    /**
     * Unlike its neighbours this detail is lateinit, so it must be set before equals, hashCode or
     * toString run; copyDetailsFrom leaves it as it is, and fees_percent too.
     */
    private lateinit var has_special_offer: String
    var arr_favorite_product_ids: List<String>? = null
    private var holiday_from: String? = null
    private var holiday_to: String? = null
    private var holiday_message: String? = null
    var currency: String? = null
    private lateinit var fees_percent: String
    private var fees: Boolean? = null
    private var coupon_code_accepted: String? = null
    private var coupon_code_seller_percent: String? = null
    private var coupon_code_wh_percent: String? = null

    /**
     * False until copyDetailsFrom runs; it takes part in equals and hashCode, so a seller with
     * copied details never equals one without, even if all other fields match.
     */
    var didSetDetails = false

    /**
     * Filters in place, then makes sure at least one entry is left. Example: [Paypal, Rechnung]
     * becomes [Rechnung]; [Paypal, Visa] becomes empty and then [Vorauskasse]. A second call
     * changes nothing, since no ignored name remains and the list is not empty.
     */
    override fun postProcess() {
        paymentMethods.removeAll { it in ignoredPaymentMethods }
        if (paymentMethods.isEmpty()) {
            paymentMethods.add("Vorauskasse")
        }
    }

    /**
     * Copies the nullable detail fields one by one; the favorite id list is assigned by reference,
     * so both sellers then share the same list object. Address, special-offer and payment fields
     * stay as they were, and didSetDetails is set last.
     */
    fun copyDetailsFrom(otherSeller: Seller) {
        description = otherSeller.description
        business_terms = otherSeller.business_terms
        cancellation = otherSeller.cancellation
        imprint = otherSeller.imprint
        privacy = otherSeller.privacy
        shipping_time1 = otherSeller.shipping_time1
        shipping_time2 = otherSeller.shipping_time2
        shipping_time3 = otherSeller.shipping_time3
        arr_favorite_product_ids = otherSeller.arr_favorite_product_ids
        holiday_from = otherSeller.holiday_from
        holiday_to = otherSeller.holiday_to
        holiday_message = otherSeller.holiday_message
        currency = otherSeller.currency
        fees = otherSeller.fees
        coupon_code_accepted = otherSeller.coupon_code_accepted
        coupon_code_seller_percent = otherSeller.coupon_code_seller_percent
        coupon_code_wh_percent = otherSeller.coupon_code_wh_percent

        didSetDetails = true
    }

    /**
     * Folds every field into one Int with the 31 multiplier, letting overflow wrap; a null field
     * adds 0. All fields are mutable, so changing one, for example through copyDetailsFrom, alters
     * the hash of a seller already used as a HashSet element or HashMap key.
     */
    override fun hashCode(): Int {
        var result = id
        result = 31 * result + name1.hashCode()
        result = 31 * result + (name2?.hashCode() ?: 0)
        result = 31 * result + rewrite_name.hashCode()
        result = 31 * result + street.hashCode()
        result = 31 * result + zip_code.hashCode()
        result = 31 * result + city.hashCode()
        result = 31 * result + country.hashCode()
        result = 31 * result + country_short.hashCode()
        result = 31 * result + salutation.hashCode()
        result = 31 * result + wh_book_version.hashCode()
        result = 31 * result + (alias_name?.hashCode() ?: 0)
        result = 31 * result + special_from.hashCode()
        result = 31 * result + special_till.hashCode()
        result = 31 * result + special_percent.hashCode()
        result = 31 * result + special_active.hashCode()
        result = 31 * result + (special_count_books?.hashCode() ?: 0)
        result = 31 * result + paypal_address.hashCode()
        result = 31 * result + (phone?.hashCode() ?: 0)
        result = 31 * result + (fax?.hashCode() ?: 0)
        result = 31 * result + tax_id.hashCode()
        result = 31 * result + email.hashCode()
        result = 31 * result + paymentMethods.hashCode()
        result = 31 * result + (organizations?.hashCode() ?: 0)
        result = 31 * result + (description?.hashCode() ?: 0)
        result = 31 * result + (business_terms?.hashCode() ?: 0)
        result = 31 * result + (cancellation?.hashCode() ?: 0)
        result = 31 * result + (imprint?.hashCode() ?: 0)
        result = 31 * result + (privacy?.hashCode() ?: 0)
        result = 31 * result + (shipping_time1?.hashCode() ?: 0)
        result = 31 * result + (shipping_time2?.hashCode() ?: 0)
        result = 31 * result + (shipping_time3?.hashCode() ?: 0)
        result = 31 * result + has_special_offer.hashCode()
        result = 31 * result + (arr_favorite_product_ids?.hashCode() ?: 0)
        result = 31 * result + (holiday_from?.hashCode() ?: 0)
        result = 31 * result + (holiday_to?.hashCode() ?: 0)
        result = 31 * result + (holiday_message?.hashCode() ?: 0)
        result = 31 * result + (currency?.hashCode() ?: 0)
        result = 31 * result + fees_percent.hashCode()
        result = 31 * result + (fees?.hashCode() ?: 0)
        result = 31 * result + (coupon_code_accepted?.hashCode() ?: 0)
        result = 31 * result + (coupon_code_seller_percent?.hashCode() ?: 0)
        result = 31 * result + (coupon_code_wh_percent?.hashCode() ?: 0)
        result = 31 * result + didSetDetails.hashCode()
        return result
    }

    /**
     * Prints every field, private ones included, and shows paymentMethods under the label
     * payment_methods.
     */
    override fun toString(): String {
        return "Seller(id=$id, name1=$name1, name2=$name2, rewrite_name=$rewrite_name, street=$street, zip_code=$zip_code, city=$city, country=$country, country_short=$country_short, salutation=$salutation, wh_book_version=$wh_book_version, alias_name=$alias_name, special_from=$special_from, special_till=$special_till, special_percent=$special_percent, special_active=$special_active, special_count_books=$special_count_books, paypal_address=$paypal_address, phone=$phone, fax=$fax, tax_id=$tax_id, email=$email, payment_methods=$paymentMethods, organizations=$organizations, description=$description, business_terms=$business_terms, cancellation=$cancellation, imprint=$imprint, privacy=$privacy, shipping_time1=$shipping_time1, shipping_time2=$shipping_time2, shipping_time3=$shipping_time3, has_special_offer=$has_special_offer, arr_favorite_product_ids=$arr_favorite_product_ids, holiday_from=$holiday_from, holiday_to=$holiday_to, holiday_message=$holiday_message, currency=$currency, fees_percent=$fees_percent, fees=$fees, coupon_code_accepted=$coupon_code_accepted, coupon_code_seller_percent=$coupon_code_seller_percent, coupon_code_wh_percent=$coupon_code_wh_percent, didSetDetails=$didSetDetails)"
    }

    /**
     * Compares the same fields as hashCode in the same order and stops at the first difference;
     * lists compare by contents, and an unset lateinit field on either side throws.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Seller) return false

        if (id != other.id) return false
        if (name1 != other.name1) return false
        if (name2 != other.name2) return false
        if (rewrite_name != other.rewrite_name) return false
        if (street != other.street) return false
        if (zip_code != other.zip_code) return false
        if (city != other.city) return false
        if (country != other.country) return false
        if (country_short != other.country_short) return false
        if (salutation != other.salutation) return false
        if (wh_book_version != other.wh_book_version) return false
        if (alias_name != other.alias_name) return false
        if (special_from != other.special_from) return false
        if (special_till != other.special_till) return false
        if (special_percent != other.special_percent) return false
        if (special_active != other.special_active) return false
        if (special_count_books != other.special_count_books) return false
        if (paypal_address != other.paypal_address) return false
        if (phone != other.phone) return false
        if (fax != other.fax) return false
        if (tax_id != other.tax_id) return false
        if (email != other.email) return false
        if (paymentMethods != other.paymentMethods) return false
        if (organizations != other.organizations) return false
        if (description != other.description) return false
        if (business_terms != other.business_terms) return false
        if (cancellation != other.cancellation) return false
        if (imprint != other.imprint) return false
        if (privacy != other.privacy) return false
        if (shipping_time1 != other.shipping_time1) return false
        if (shipping_time2 != other.shipping_time2) return false
        if (shipping_time3 != other.shipping_time3) return false
        if (has_special_offer != other.has_special_offer) return false
        if (arr_favorite_product_ids != other.arr_favorite_product_ids) return false
        if (holiday_from != other.holiday_from) return false
        if (holiday_to != other.holiday_to) return false
        if (holiday_message != other.holiday_message) return false
        if (currency != other.currency) return false
        if (fees_percent != other.fees_percent) return false
        if (fees != other.fees) return false
        if (coupon_code_accepted != other.coupon_code_accepted) return false
        if (coupon_code_seller_percent != other.coupon_code_seller_percent) return false
        if (coupon_code_wh_percent != other.coupon_code_wh_percent) return false
        if (didSetDetails != other.didSetDetails) return false

        return true
    }
}
