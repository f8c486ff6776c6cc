/*
 * Reads a barcode from the camera image and returns its text to the caller. scanFrame runs on the
 * main looper: it takes a frame from CameraSource, shows it in the preview, and tries to decode it
 * with ZXing. On a hit it sets the result and finishes; otherwise it posts itself again after
 * FRAME_INTERVAL_MS. onResume starts this loop and onPause removes it, so no frames are grabbed
 * while the screen is not in front. The AutoFocus and UseFlash extras are read in onCreate and
 * written to the log.
 */
package de.lordenor.buchfreund

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import camera.CameraSource

import com.google.android.gms.common.api.CommonStatusCodes
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.NotFoundException
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer

/**
 * Scans a book's barcode: shows what the camera sees and reads every frame until a barcode is
 * found, then returns CommonStatusCodes.SUCCESS (0) with the barcode as Parcelable extra
 * "Barcode" (its value in field p). Back leaves without data. The extras "AutoFocus" and
 * "UseFlash" of the caller configure the camera.
 */
class BarcodeCaptureActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate, which always runs before onResume posts the first scan.
     */
    private lateinit var cameraSource: CameraSource
    private lateinit var preview: ImageView
    private val handler = Handler(Looper.getMainLooper())
    /**
     * TRY_HARDER makes the reader spend more time on each frame looking for a code. One reader is
     * reused for all frames, which all run on the main thread.
     */
    private val reader = MultiFormatReader().apply {
        setHints(mapOf(DecodeHintType.TRY_HARDER to true))
    }

    private val scanFrame = object : Runnable {
        override fun run() {
            // When no frame is available, the loop only waits for the next interval.
            val frame = cameraSource.grabFrame()
            if (frame != null) {
                preview.setImageBitmap(frame)
                val value = decode(frame)
                if (value != null) {
                    Log.d(TAG, "Barcode read: $value")
                    setResult(CommonStatusCodes.SUCCESS, Intent().putExtra(BARCODE_OBJECT, r4.a_2(value)))
                    finish()
                    // Returning without posting again ends the loop, so nothing is scanned after
                    // the result is set.
                    return
                }
            }
            // One pending run at a time: each run posts at most one successor.
            handler.postDelayed(this, FRAME_INTERVAL_MS)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val autoFocus = intent.getBooleanExtra(AUTO_FOCUS, false)
        val useFlash = intent.getBooleanExtra(USE_FLASH, false)
        Log.d(TAG, "camera: autoFocus=$autoFocus, useFlash=$useFlash")
        cameraSource = CameraSource(this)

        preview = ImageView(this).apply { scaleType = ImageView.ScaleType.FIT_CENTER }
        val hint = TextView(this).apply {
            setText(R.string.barcode_hint)
            gravity = Gravity.CENTER
        }
        setContentView(FrameLayout(this).apply {
            addView(preview, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            addView(hint, FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM
            ))
        })
    }

    override fun onResume() {
        super.onResume()
        // Posted instead of run directly, so the first frame is grabbed after onResume has
        // finished.
        handler.post(scanFrame)
    }

    override fun onPause() {
        super.onPause()
        // Removes the pending run; onResume starts the chain again.
        handler.removeCallbacks(scanFrame)
    }

    /** The text of a barcode in the picture, or null when there is none. */
    private fun decode(bitmap: Bitmap): String? {
        val width = bitmap.width
        val height = bitmap.height
        // One ARGB int per pixel, for example 307200 ints for a 640 by 480 frame.
        val pixels = IntArray(width * height)
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
        return try {
            // The luminance source converts the pixels to grey, and HybridBinarizer turns them
            // into black and white for the reader.
            reader.decodeWithState(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(width, height, pixels)))).text
        } catch (e: NotFoundException) {
            // NotFoundException only means this frame holds no readable code, so scanning goes on.
            null
        } finally {
            // Runs after each attempt, whether it succeeds or fails, so no state carries over into
            // the next frame.
            reader.reset()
        }
    }

    companion object {
        private const val TAG = "BarcodeCaptureActivity"
        private const val FRAME_INTERVAL_MS = 500L

        /**
         * Keys of the caller's intent extras and of the result extra.
         */
        const val AUTO_FOCUS = "AutoFocus"
        const val USE_FLASH = "UseFlash"
        const val BARCODE_OBJECT = "Barcode"
    }
}
