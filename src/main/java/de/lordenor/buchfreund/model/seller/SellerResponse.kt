/*
 * Pairs an error flag with the device login response it wraps.
 */
package de.lordenor.buchfreund.model.seller

data class SellerResponse(
    val error: Boolean,
    val response: DeviceLoginResponse
) {
}
