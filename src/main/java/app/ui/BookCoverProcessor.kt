/*
 * Decodes the image at imagePath and, on success, logs its size and passes it with its EXIF data
 * to BookDetailsFragment.saveResizedImage, only printing an IOException. If decoding returns null,
 * nothing happens and the file stays.
 */
package app.ui

import android.graphics.BitmapFactory
import android.util.Log
import androidx.exifinterface.media.ExifInterface
import de.lordenor.buchfreund.BookDetailsFragment
import java.io.File
import java.io.IOException

class BookCoverProcessor(
    private val imagePath: String,
    private val fragment: BookDetailsFragment
) : () -> Unit {

    override fun invoke() {
        val bitmap = BitmapFactory.decodeFile(imagePath)
        if (bitmap != null) {
            Log.d(BookDetailsFragment.LOG_TAG, "Original Bitmap size: ${bitmap.width}x${bitmap.height}")

            try {
                val imageExif = ExifInterface(imagePath)
                BookDetailsFragment.saveResizedImage(this@BookCoverProcessor.fragment, bitmap, imageExif)
            } catch (e: IOException) {
                e.printStackTrace()
            }

            // Runs whether or not saving threw.
            File(imagePath).delete()
        }
    }
}
