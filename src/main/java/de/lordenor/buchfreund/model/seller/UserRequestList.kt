/*
 * Holds one page of user requests, with the current page number and the page count.
 */
package de.lordenor.buchfreund.model.seller

data class UserRequestList(
        val userRequests: List<UserRequest>,
        val currentPage: Int,
        val nbPages: Int
) {
}
