/*
 * Address for a cart purchase, with all properties private; id, favorite, salutation, additional,
 * state and phone may be null, while names, address line, zip, city and country id are required.
 */
package de.lordenor.buchfreund.model

data class PurchaseCartAddress(
        private val id: Int?,
        private val favorite: Boolean?,
        private val salutation: String?,
        private val first_name: String,
        private val last_name: String,
        private val additional: String?,
        private val address_line: String,
        private val zip_code: String,
        private val city: String,
        private val country_id: Int,
        private val state_id: Int?,
        private val phone: String?)
