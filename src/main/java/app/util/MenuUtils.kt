/*
 * Two independent helpers with no shared state: one shrinks and rotates a bitmap in a single pass,
 * the other sends a file with a synchronous PUT.
 */
package app.util

import android.graphics.Bitmap
import android.graphics.Matrix
import android.util.Log
import java.io.File
import java.io.IOException
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody

/**
 * Helpers of the seller screens: image scaling for the photo uploads and the blocking video upload.
 */
object MenuUtils {
    private const val TAG = "MenuUtils"

    /**
     * Scales [bitmap] so that its longest edge is at most [maxEdge], then rotates it by [rotation]
     * degrees. A bitmap that already fits and needs no rotation is returned itself, so callers can
     * tell a new copy (to recycle) by identity.
     */
    @JvmStatic
    fun scaleBitmap(bitmap: Bitmap, maxEdge: Int, rotation: Float): Bitmap {
        // For a 4000×3000 bitmap with maxEdge 1000, scale is 1000/4000 = 0.25, so the copy is
        // 1000×750, or 750×1000 after a 90° turn. For 800×600, min(1, 1.25) = 1, so a small bitmap
        // is never enlarged.
        val scale = minOf(1f, maxEdge.toFloat() / maxOf(bitmap.width, bitmap.height))
        if (scale == 1f && rotation == 0f) return bitmap
        val matrix = Matrix().apply {
            postScale(scale, scale)
            postRotate(rotation)
        }
        // The final true enables filtering, which smooths the scaled pixels.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    /**
     * Uploads a video file under the remote name [fileName] ("<sellerId>_<orderNumber>.<ext>"):
     * an HTTP PUT of the file to "video-upload/<fileName>" under the seller API's base URL (the JVM
     * system property sellerApi.baseUrl, as SellerApiClient reads it). Blocks until the upload is
     * done, so it runs off the UI thread; returns whether the server accepted it.
     */
    @JvmStatic
    fun uploadFile(fileName: String, file: File): Boolean {
        val baseUrl = System.getProperty("sellerApi.baseUrl") ?: "https://www.marketplace.example/verkaeufer/api/"
        val request = Request.Builder()
            .url(baseUrl + "video-upload/" + fileName)
            .put(file.asRequestBody("video/${file.extension}".toMediaTypeOrNull()))
            .build()
        return try {
            // use closes the response. Any status outside 200–299 returns false without a log
            // entry, and only IOException is caught here.
            OkHttpClient().newCall(request).execute().use { it.isSuccessful }
        } catch (e: IOException) {
            Log.e(TAG, "uploadFile: $fileName", e)
            false
        }
    }
}
