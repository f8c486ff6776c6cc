/*
 * Coupon with a code, an expiry date as a string, and max_percent.
 */
package de.lordenor.buchfreund.model

data class CouponCode(
        val id: Int,
        val code: String,
        val expiry_date: String,
        val max_percent: Double
        )
