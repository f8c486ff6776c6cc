/*
 * Request body carrying the new password as its only field.
 */
package de.lordenor.buchfreund.model

data class PasswordChangeRequest(val password: String)
