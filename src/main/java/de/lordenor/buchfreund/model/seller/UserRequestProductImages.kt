/*
 * Holds up to nine optional image strings in fixed numbered slots, image1 through image9, and any
 * slot may be null.
 */
package de.lordenor.buchfreund.model.seller

data class UserRequestProductImages(
        val image1: String?,
        val image2: String?,
        val image3: String?,
        val image4: String?,
        val image5: String?,
        val image6: String?,
        val image7: String?,
        val image8: String?,
        val image9: String?
) {
}
