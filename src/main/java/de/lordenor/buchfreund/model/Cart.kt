/*
 * Models a seller's cart parsed by Gson, with snake_case JSON keys mapped by SerializedName;
 * postProcess passes the call on to the nested seller through the
 * PostProcessingEnabler.PostProcessor interface.
 */
package de.lordenor.buchfreund.model

import com.google.gson.annotations.SerializedName
import de.lordenor.buchfreund.PostProcessingEnabler

/**
 * Under Gson's default settings the transient shipping-methods field is skipped, so it is filled
 * only by assignment.
 */
data class Cart(
        val id: Int,
        val uuid: String?,
        @SerializedName("data_source") val dataSource: Int,
        @SerializedName("seller_id") val sellerId: Int,
        val items: List<CartItem>,
        val shipping: Double,
        val seller: Seller,
        @Transient @SerializedName("shipping_methods_for_api") var shippingMethodsForApi: List<ShippingMethod>?,
        @SerializedName("active_coupon_code") val activeCouponCode: CouponCode?
) : PostProcessingEnabler.PostProcessor {

    /**
     * Only the nested seller is post-processed; items and coupon go unchecked.
     */
    override fun postProcess() {
        seller.postProcess()
    }

}
