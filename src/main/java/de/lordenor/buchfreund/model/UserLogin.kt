/*
 * Holds a login's auth value, email, username and seller-account flag, stored as an Int.
 */
package de.lordenor.buchfreund.model

data class UserLogin(val userAuth: String, val email: String, val username: String , val hasActiveSellerAccount : Int)
