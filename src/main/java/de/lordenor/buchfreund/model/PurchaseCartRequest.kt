/*
 * Holds the fields of a request to buy a cart: buyer, addresses, payment, shipping choice, note,
 * reference and an optional coupon.
 */
package de.lordenor.buchfreund.model

/**
 * The primary constructor is private, so the secondary one below is the only way to build this; as
 * a data class, its equals and hashCode still cover all eleven fields, credit_card included.
 */
data class PurchaseCartRequest private constructor(
    private val cart_id: Int,
    private val uuid: String?,
    private val email: String,
    private val invoice_address: PurchaseCartAddress,
    private val shipping_address: PurchaseCartAddress?,
    private val payment: String,
    private val credit_card: CreditCard?,
    private val shipping_option: Int,
    private val customer_note: String,
    private val order_reference: String,
    private val coupon_code: String?,
) {
    // The credit card is never passed in; it is always sent as null.
    constructor(
        cart_id: Int,
        uuid: String?,
        email: String,
        invoice_address: PurchaseCartAddress,
        shipping_address: PurchaseCartAddress?,
        payment: String,
        shipping_option: Int,
        customer_note: String,
        order_reference: String,
        coupon_code: String?,
    ) : this(
        cart_id,
        uuid,
        email,
        invoice_address,
        shipping_address,
        payment,
        null,
        shipping_option,
        customer_note,
        order_reference,
        coupon_code
    )
}
