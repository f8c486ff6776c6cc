/*
 * Holds a mutable author name and a role that may be null.
 */
package de.lordenor.buchfreund.model

data class Author(
    var name: String, var role: String?
)
