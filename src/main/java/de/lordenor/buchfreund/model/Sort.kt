/*
 * Sort key plus a private limit defaulting to 10; both count for equality.
 */
package de.lordenor.buchfreund.model

data class Sort(val sort_by: Int, private val limit: Int = 10)
