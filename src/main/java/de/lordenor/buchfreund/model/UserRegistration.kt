/*
 * Pairs an error flag with the userAuth value of a registration.
 */
package de.lordenor.buchfreund.model

data class UserRegistration(val error : Boolean, val userAuth: String)
