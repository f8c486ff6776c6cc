package app.exif

import androidx.exifinterface.media.ExifInterface
import java.io.IOException

/**
 * The EXIF data of the image file at [path] (orientation and the other tags), read when created.
 */
class ExifData @Throws(IOException::class) constructor(path: String) : ExifInterface(path)
