/*
 * Carries login credentials plus a uuid that may be null.
 */
package de.lordenor.buchfreund.model

data class UserLoginRequest(
    val username: String,
    val password: String,
    val uuid: String?
                            )
