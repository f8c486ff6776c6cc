package de.lordenor.buchfreund.model

data class Address private constructor(
    val id: Int?,
    val favorite: Boolean?,
    val salutation: String?,
    val first_name: String,
    val last_name: String,
    val additional: String?,
    val address_line: String,
    val zip_code: String,
    val city: String,
    val country_id: Int,
    val state_id: State?,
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
     * State is reduced to its id, which is null when no state is set; favorite is passed through
     * as stored, so it stays null for addresses built with the public constructor.
     */
    fun toPurchaseCartAddress(): PurchaseCartAddress {
        return PurchaseCartAddress(
            id, favorite, salutation, first_name, last_name, additional, address_line, zip_code, city, country_id, state_id?.id, phone
        )
    }

}
