/*
 * Immutable result holding a book list with a total count and a limit.
 */
package de.lordenor.buchfreund.model

data class SearchResponse(val cntTotal: Int, val limit: Int, val arrBook: List<Book>)
