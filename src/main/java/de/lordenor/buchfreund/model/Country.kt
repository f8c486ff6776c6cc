/*
 * Country record whose id and state_required flag arrive as strings.
 */
package de.lordenor.buchfreund.model

data class Country(val id: String, val landname: String, val kuerzel: String, val state_required: String)
