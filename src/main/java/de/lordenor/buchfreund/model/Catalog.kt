package de.lordenor.buchfreund.model

/**
 * A category of a seller's stock: its id (searched as Search.category), its name and how many
 * books it holds.
 */
data class Catalog(
        val id: Int,
        val name: String,
        val count: Int)
