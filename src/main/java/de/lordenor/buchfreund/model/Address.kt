/*
 * Models a postal address whose snake_case JSON keys map to these fields through Gson annotations,
 * and copies it field by field into a PurchaseCartAddress; since the primary constructor is
 * private, outside code can only build it through the secondary one.
 */
package de.lordenor.buchfreund.model

import com.google.gson.annotations.SerializedName

/**
 * The state_id key binds to a whole State object here, while the purchase cart copy keeps only
 * that state's id.
 */
data class Address private constructor(
    val id: Int?,
    val favorite: Boolean?,
    val salutation: String?,
    @SerializedName("first_name") val firstName: String,
    @SerializedName("last_name") val lastName: String,
    val additional: String?,
    @SerializedName("address_line") val addressLine: String,
    @SerializedName("zip_code") val zipCode: String,
    val city: String,
    @SerializedName("country_id") val countryId: Int,
    @SerializedName("state_id") val stateId: State?,
    val phone: String?
) {

    // The public constructor always leaves favorite unset.
    constructor(
        id: Int?,
        salutation: String?,
        first_name: String,
        last_name: String,
        additional: String?,
        address_line: String,
        zip_code: String,
        city: String,
        country_id: Int,
        state_id: State?,
        phone: String?
    ) : this(id, null, salutation, first_name, last_name, additional, address_line, zip_code, city, country_id, state_id, phone)

    /**
     * A missing state yields a null state id, and favorite passes through as stored, which is null
     * for addresses built with the public constructor.
     */
    fun toPurchaseCartAddress(): PurchaseCartAddress {
        return PurchaseCartAddress(
            id, favorite, salutation, firstName, lastName, additional, addressLine, zipCode, city, countryId, stateId?.id, phone
        )
    }

}
