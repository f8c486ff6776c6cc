package de.lordenor.buchfreund.model

import de.lordenor.buchfreund.PostProcessingEnabler

/**
 * shipping_methods_for_api is JVM-transient, so serializers that skip transient fields leave it
 * null.
 */
data class Cart(
        val id: Int,
        val uuid: String?,
        val data_source: Int,
        val seller_id: Int,
        val items: List<CartItem>,
        val shipping: Double,
        val seller: Seller,
        @Transient var shipping_methods_for_api: List<ShippingMethod>?,
        val active_coupon_code: CouponCode?
) : PostProcessingEnabler.SellerValidator {

    /**
     * Only the nested seller is validated; items and coupon go unchecked.
     */
    override fun validateSeller() {
        seller.validateSeller()
    }

}
