/*
 * Result of a password reset request, reported only as an error flag.
 */
package de.lordenor.buchfreund.model

data class PasswordReset(val error: Boolean)
