/*
 * Carries the username, password and email needed to register a user.
 */
package de.lordenor.buchfreund.model

data class UserRegistrationRequest(
    val username: String,
    val password: String,
    val email: String
                                    )
