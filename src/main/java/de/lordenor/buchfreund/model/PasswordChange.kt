/*
 * Result of a password change, reduced to a single error flag.
 */
package de.lordenor.buchfreund.model

data class PasswordChange(val error: Boolean)
