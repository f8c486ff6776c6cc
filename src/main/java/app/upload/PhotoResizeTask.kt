/*
 * Decodes the file at imagePath, hands the bitmap and its EXIF data to
 * DirectContactDetailsFragment.savePhoto, and deletes the file after the save returns without an
 * IOException.
 */
package app.upload

import android.graphics.BitmapFactory
import android.util.Log
import app.exif.ExifData
import java.io.File
import java.io.IOException
import kotlin.jvm.internal.Lambda

class PhotoResizeTask(
    private val imagePath: String,
    private val processor: DirectContactDetailsFragment
) : Lambda<Unit>(0),
    () -> Unit {
    override fun invoke() {
        // A null bitmap from decodeFile skips logging, saving and deleting alike, so an unreadable
        // file stays on disk.
        val originalBitmap = BitmapFactory.decodeFile(imagePath)
        originalBitmap?.let { it ->
            Log.d(
                DirectContactDetailsFragment.TAG,
                "Original Bitmap size: ${originalBitmap.width}x${originalBitmap.height}"
            )
            try {
                val exifData = ExifData(imagePath)
                processor.savePhoto(originalBitmap, exifData)
            } catch (e: IOException) {
                e.printStackTrace()
                // The source file is kept when reading EXIF or saving failed.
                return@let
            }

            File(imagePath).delete()
        }
    }
}
