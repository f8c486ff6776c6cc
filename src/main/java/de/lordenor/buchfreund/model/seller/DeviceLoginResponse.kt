/*
 * Describes one seller device: its identifiers, fingerprint, activation and last-active times, and
 * a push token with optional register and unregister dates.
 */
package de.lordenor.buchfreund.model.seller

data class DeviceLoginResponse(
    val sellerId: String,
    val devicePlatform: String,
    val deviceId: String,
    val fingerprint: String,
    val activatedAt: DateTimeZone,
    val lastActiveAt: DateTimeZone,
    val pushToken: String,
    val pushTokenRegisterDate: DateTimeZone?,
    val pushTokenUnregisterDate: DateTimeZone?
) {
}
