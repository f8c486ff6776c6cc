/*
 * Runs the app as a single Robolectric test with native graphics, so drawing the decor view into a
 * bitmap gives real pixels. The launch intent is null when app.url is missing or blank, which
 * gives a plain start without a link.
 */
package de.lordenor.buchfreund

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The app's start (the README's run command, `-Dtest=AppRun`): starts the stub server, launches MainActivity in
 * Robolectric, its host here (with the deep link in `-Dapp.url` when given, as a user opens a search link), lets it
 * settle, saves the screen as target/screen.png and prints the texts shown on it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppRun {
    @Test
    fun run() {
        val server = AppTestSupport.startServer()
        println("Stub server: ${server.baseUrl()}")
        val url = System.getProperty("app.url")?.takeIf { it.isNotBlank() }
        val activity = AppTestSupport.launch(url?.let { Intent(Intent.ACTION_VIEW, Uri.parse(it)) }).get()
        // Three seconds of settling let the first screen load its data before the capture.
        AppTestSupport.settle(3000)
        val decor = activity.window.decorView
        // The bitmap takes the decor view's laid-out size; the quality value 100 has no effect,
        // since PNG is lossless.
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        val png = File("target/screen.png").absoluteFile
        // mkdirs creates the target directory when it is missing, and its result is not checked.
        png.parentFile.mkdirs()
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen saved: $png")
        println("Texts on the screen:")
        AppTestSupport.texts(decor).forEach { println("  $it") }
    }
}
