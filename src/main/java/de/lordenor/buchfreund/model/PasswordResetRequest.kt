/*
 * Request body naming the email a password reset is asked for.
 */
package de.lordenor.buchfreund.model

data class PasswordResetRequest(val email: String)
