/*
 * Holds a date as text with its timezone type code and timezone name.
 */
package de.lordenor.buchfreund.model.seller

data class DateTimeZone(
        val date: String,
        val timezone_type: Int,
        val timezone: String
) {
}
