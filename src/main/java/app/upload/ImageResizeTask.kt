/*
 * Runs as a no-argument function: decodes the image at imagePath, passes the bitmap and the EXIF
 * data read from the same path to UploadDetailsFragment.saveResizedImage, and deletes the source
 * file once that call returns.
 */
package app.upload

import android.graphics.BitmapFactory
import android.util.Log
import app.exif.ExifData
import java.io.File
import java.io.IOException
import kotlin.jvm.internal.Lambda

class ImageResizeTask(
    private val imagePath: String,
    private val processor: UploadDetailsFragment
) : Lambda<Unit>(0), () -> Unit {
    override fun invoke() {
        // decodeFile returns null for a missing or undecodable file, which skips the whole let
        // block, so nothing is saved or deleted.
        val originalBitmap = BitmapFactory.decodeFile(imagePath)
        originalBitmap?.let { it ->
            Log.d(UploadDetailsFragment.TAG, "Original Bitmap size: ${it.width}x${it.height}")
            try {
                val exifData = ExifData(imagePath)
                processor.saveResizedImage(
                    originalBitmap,
                    exifData
                )
            } catch (e: IOException) {
                e.printStackTrace()
                // The source file is kept when reading EXIF or saving failed.
                return@let
            }

            File(imagePath).delete()
        }
    }
}
