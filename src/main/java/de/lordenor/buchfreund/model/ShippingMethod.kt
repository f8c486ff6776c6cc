/*
 * Immutable pair of a shipping cost and its type text.
 */
package de.lordenor.buchfreund.model

data class ShippingMethod(val cost: Double, val type: String)
