/*
 * Exercises the start page's barcode button, which starts BarcodeCaptureActivity for a result with
 * AutoFocus set. A found ISBN switches to the search tab and runs an ISBN search. The camera reads
 * a picture file named by the CameraSource.SETTING system property. barcodePicture() draws an
 * EAN-13 code into a PNG for it, and noCamera() clears the property after each test so later tests
 * never see it. Native graphics mode makes bitmap drawing and PNG encoding real, so the picture
 * can be decoded.
 */
package de.lordenor.buchfreund

import android.graphics.Bitmap
import android.graphics.Color
import app.ui.SearchResultsFragment
import app.ui.SearchFragment
import camera.CameraSource
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File

/** The home tab's barcode scan: camera picture -> BarcodeCaptureActivity -> ISBN search on the search tab. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartPageScanTest {

    @After
    fun noCamera() {
        System.clearProperty(CameraSource.SETTING)
    }

    /** A picture of the EAN-13 barcode [code] on white, as the camera would see a book's back. */
    private fun barcodePicture(code: String): File {
        // The bitmap is 40 pixels larger in each direction, giving a 20-pixel white border on
        // every side. A 380-wide matrix becomes a 420-wide image.
        val matrix = MultiFormatWriter().encode(code, BarcodeFormat.EAN_13, 380, 160)
        val bitmap = Bitmap.createBitmap(matrix.width + 40, matrix.height + 40, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(Color.WHITE)
        for (x in 0 until matrix.width) for (y in 0 until matrix.height)
            if (matrix.get(x, y)) bitmap.setPixel(x + 20, y + 20, Color.BLACK)
        val file = File.createTempFile("barcode", ".png")
        // The temporary picture is removed when the JVM exits.
        file.deleteOnExit()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }

    /** Runs the scan screen the start page opened until it returns, and hands its result back. */
    private fun scan(activity: MainActivity, leave: Boolean = false) {
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(BarcodeCaptureActivity::class.java.name, started.intent.component!!.className)
        assertTrue(started.intent.getBooleanExtra("AutoFocus", false))
        val capture = Robolectric.buildActivity(BarcodeCaptureActivity::class.java, started.intent).setup()
        // With leave set, back finishes the activity without a barcode. Otherwise it must finish
        // on its own after decoding the picture.
        if (leave) capture.get().onBackPressed()
        assertTrue(AppTestSupport.waitUntil { capture.get().isFinishing })
        val shadow = shadowOf(capture.get())
        // The capture activity's result code and intent reach MainActivity as the system would
        // deliver them.
        shadowOf(activity).receiveResult(started.intent, shadow.resultCode, shadow.resultIntent)
    }

    @Test
    fun scannedIsbnIsSearchedOnTheSearchTab() {
        val server = AppTestSupport.startServer()
        val activity = AppTestSupport.launch().get()
        val startPage = activity.fragments[app.ui.StartFragment.tag]!!.childFragmentManager
            .findFragmentById(R.id.start) as StartLayoutFragment
        val b = startPage.binding!!

        // leaving the scan screen without a barcode: a message, the start page stays
        b.imageButtonBarcode.performClick()
        // A failed scan shows barcode_failure and keeps the home tab selected.
        scan(activity, leave = true)
        AppTestSupport.settle()
        assertEquals(activity.getString(R.string.barcode_failure), ShadowToast.getTextOfLatestToast())
        assertEquals(R.id.action_home, activity.binding.bottomNavigation.selectedItemId)

        // a new book's barcode: the ISBN search for new books
        System.setProperty(CameraSource.SETTING, barcodePicture("9783499256356").path)
        // The new-books choice decides the search. The results report dataSource 2, and the
        // book_new endpoint is called.
        b.radioGroup.check(R.id.radioButton_new)
        b.imageButtonBarcode.performClick()
        scan(activity)
        // A lambda re-reads the fragment on each poll, because the results screen only appears
        // after the result arrives.
        val results = { activity.fragments[SearchFragment.tag]!!.childFragmentManager.findFragmentByTag("RESULTS") as SearchResultsFragment? }
        assertTrue(AppTestSupport.waitUntil { results()?.resultCount != null })
        assertEquals(R.id.action_search, activity.binding.bottomNavigation.selectedItemId)
        assertEquals(2, results()!!.dataSource)
        assertEquals("9783499256356", results()!!.searchJson!!.let { com.google.gson.Gson().fromJson(it, de.lordenor.buchfreund.model.Search::class.java).isbn })
        assertEquals("Tschick", results()!!.books.single().title)
        assertTrue(server.requestLog().contains("POST /api/search/book_new"))
    }
}
