/*
 * Robolectric tests lay out a seller's pending media the way other screens leave them on the
 * device, then drive the seller menu's uploads tab. Photos are JPEG files in a folder named after
 * seller 101, per-order numbering bases and titles are preference keys, and videos are a JSON list
 * in preferences that points into a video folder. Through the list, an order's details fragment
 * and the dialogs they open, the tests upload, delete and add media. They check the file names on
 * the device, what the stub server received, the preferences left behind, and the badges on the
 * start page and the seller menu. The dialog helpers always act on the most recent alert dialog,
 * so each one refers to the dialog opened by the step just before it.
 */
package de.lordenor.buchfreund.sellermenu

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.ListView
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.StartFragment
import app.upload.ImageResizeTask
import app.upload.SellerApiClient
import app.upload.UploadCallback
import app.upload.UploadDetailsFragment
import com.google.gson.JsonElement
import de.lordenor.buchfreund.AppTestSupport
import de.lordenor.buchfreund.R
import de.lordenor.buchfreund.StartLayoutFragment
import okhttp3.ResponseBody.Companion.toResponseBody
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import retrofit2.Call
import retrofit2.Response
import stubserver.StubServer
import java.io.File

/** The uploads tab: the media waiting on the device per order, their upload, deleting, and the badges. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner::class)
class SellerUploadsTest {

    private val app get() = RuntimeEnvironment.getApplication()
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(app)
    /**
     * Photos of seller 101 lie directly in this folder and are named by order number with an
     * optional _n suffix, for example 1001.jpg and 1001_2.jpg.
     */
    private val sellerDir get() = File(app.filesDir, "101")

    /**
     * The folder is created first because opening the output stream fails when the parent
     * directory is missing. The bitmap is filled with one colour and written as a JPEG at quality
     * 90, 600 by 400 by default.
     */
    private fun photo(name: String, width: Int = 600, height: Int = 400): File {
        sellerDir.mkdirs()
        val picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        picture.eraseColor(Color.rgb(90, 120, 160))
        return File(sellerDir, name).also { f -> f.outputStream().use { picture.compress(Bitmap.CompressFormat.JPEG, 90, it) } }
    }

    /** What the answer screen leaves on the device for an order: its photos' numbering base and title. */
    private fun order(order: String, shopImages: Int, title: String) {
        // The count is the number of images the order already has in the shop, and new photos are
        // numbered after it: with a count of 3, the next photo is 1001_4.jpg.
        prefs.edit().putInt("101/$order/count", shopImages).putString("101/$order/title", title).commit()
    }

    private fun video(order: String): File {
        // 2048 bytes, each of value 7, so the upload check can compare the size that reaches the
        // server.
        val file = File(app.filesDir, "videos/101/MOV_$order.mp4").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(2048) { 7 }) }
        // The entry is appended to the array already stored under "videos/101", which starts as an
        // empty array when the key is unset. The title is copied from the order's title key, so
        // order should be called first.
        val videos = JSONArray(prefs.getString("videos/101", null) ?: "[]")
        videos.put(JSONObject().put("path", file.path).put("order_number", order).put("title", prefs.getString("101/$order/title", null))
            .put("description", "Rundumblick").put("tags", JSONArray(listOf("Erstausgabe"))))
        prefs.edit().putString("videos/101", videos.toString()).commit()
        return file
    }

    /**
     * A 20000 pixel height binds every row or tile, even for an order with many media.
     */
    private fun RecyclerView.layoutAll(): RecyclerView {
        measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1000, 20000)
        return this
    }

    private fun uploads(menu: SellerMenuActivity) =
        menu.uploadsFragment.childFragmentManager.findFragmentById(R.id.seller_uploads)

    private fun openOrder(menu: SellerMenuActivity, order: String): UploadDetailsFragment {
        val list = uploads(menu) as UploadsFragment
        val rows = list.requireView().findViewById<RecyclerView>(R.id.recyclerView_uploads).layoutAll()
        (0 until rows.adapter!!.itemCount).map { rows.findViewHolderForAdapterPosition(it)!!.itemView }
            .single { AppTestSupport.texts(it)[0].let { t -> t == menu.getString(R.string.upload_order, order) || t.startsWith(menu.getString(R.string.upload_order, order) + " ") } }
            .performClick()
        AppTestSupport.settle()
        return uploads(menu) as UploadDetailsFragment
    }

    /**
     * The position after the last media file is the add tile: with one photo, position 1.
     */
    private fun tile(details: UploadDetailsFragment, position: Int) =
        details.binding!!.recyclerView.layoutAll().findViewHolderForAdapterPosition(position)!!.itemView

    private fun names(details: UploadDetailsFragment) = details.mediaFiles.map { it.name }

    /**
     * Takes the latest dialog, presses the given button and lets the resulting work settle, then
     * returns that dialog.
     */
    private fun button(which: Int): AlertDialog = ShadowAlertDialog.getLatestAlertDialog().also {
        it.getButton(which).performClick()
        AppTestSupport.settle()
    }

    private fun latestTitle() = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title.toString()

    @Test
    fun pendingMediaPerOrderAreUploadedOrDeletedAndTheBadgesCountThem() {
        val server = AppTestSupport.startServer()
        prefs.edit().putString("sellerAPIKey", StubServer.SELLER_KEY).putString("sellerId", "101")
            .putString("userAuth", StubServer.SEED_TOKEN).putBoolean("hasActiveSellerAccount", true).commit()
        // The start badge counts 4 pending items: two photos of 1001, the video of 1002 and the
        // photo of 1003. Order 1003 has no title key, so its row shows the order number alone.
        order("1001", 0, "Der Zauberberg"); photo("1001.jpg"); photo("1001_2.jpg")
        order("1002", 2, "Die Blechtrommel"); val clip = video("1002")
        photo("1003.jpg")
        // an order of another seller on this device, whose id begins with this seller's
        prefs.edit().putString("1010/5001/title", "Buddenbrooks").commit()
        val main = AppTestSupport.launch().get()
        assertEquals(4, main.binding.bottomNavigation.getBadge(R.id.action_home)!!.number)
        ((main.supportFragmentManager.findFragmentByTag(StartFragment.tag) as StartFragment)
            .childFragmentManager.findFragmentById(R.id.start) as StartLayoutFragment).binding!!.imageButtonSellerMenu.performClick()
        // Robolectric only records the activity started for a result, so the test builds the
        // seller menu from that intent itself and delivers the result back later.
        val menuIntent = shadowOf(main).nextStartedActivityForResult.intent
        val menu = Robolectric.buildActivity(SellerMenuActivity::class.java, menuIntent).setup().get()
        AppTestSupport.settle()
        assertEquals(4, menu.binding.navView.getBadge(R.id.navigation_uploads)!!.number)
        menu.binding.navView.selectedItemId = R.id.navigation_uploads
        AppTestSupport.settle()
        val list = uploads(menu) as UploadsFragment
        list.requireView().findViewById<RecyclerView>(R.id.recyclerView_uploads).layoutAll()
        // Rows follow the order numbers, each with its title when one is stored and its image and
        // video counts, and the upload images button comes last.
        assertEquals(listOf("Bestellnummer 1001 – Der Zauberberg", "Bilder: 2 · Videos: 0",
            "Bestellnummer 1002 – Die Blechtrommel", "Bilder: 0 · Videos: 1",
            "Bestellnummer 1003", "Bilder: 1 · Videos: 0", menu.getString(R.string.upload_images)), AppTestSupport.texts(list.requireView()))

        // the video of order 1002: upload, then the mail about it
        var details = openOrder(menu, "1002")
        assertEquals(listOf(clip.name), names(details))
        tile(details, 0).performClick()
        assertEquals(menu.getString(R.string.video), latestTitle())
        // In the video's dialog, item 1 leads to the confirmation for uploading now.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)
        AppTestSupport.settle()
        assertEquals(menu.getString(R.string.upload_video_now), latestTitle())
        button(DialogInterface.BUTTON_POSITIVE)
        assertTrue(AppTestSupport.waitUntil { latestTitle() == menu.getString(R.string.upload_successful) })
        // The server stores the video as seller id, underscore, order number, .mp4, with all 2048
        // bytes.
        assertEquals("101_1002.mp4", server.videos().single().fileName())
        assertEquals(2048, server.videos().single().data().size)
        assertFalse(clip.exists())
        assertEquals(emptyList<String>(), names(details))
        // The positive button of the success dialog starts a SENDTO mail whose text is built from
        // the video's JSON entry: file name, title, description and tags.
        button(DialogInterface.BUTTON_POSITIVE)
        val mail = shadowOf(menu).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals(listOf("contact@shop.example"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
        assertEquals("Dateiname: 101_1002.mp4\n\nTitel: Die Blechtrommel\n\nBeschreibung:\nRundumblick\n\nTags: Erstausgabe",
            mail.getStringExtra(Intent.EXTRA_TEXT))
        menu.onBackPressed()
        AppTestSupport.settle()
        // The uploaded video has left the count: 4 becomes 3.
        assertEquals(3, menu.binding.navView.getBadge(R.id.navigation_uploads)!!.number)

        // order 1001: deleting its first photo renumbers the second
        details = openOrder(menu, "1001")
        // With no images in the shop, the first photo has no suffix and the second is 1001_2.jpg.
        assertEquals(listOf("1001.jpg", "1001_2.jpg"), names(details))
        tile(details, 0).performClick()
        assertEquals(menu.getString(R.string.delete_image), latestTitle())
        button(DialogInterface.BUTTON_POSITIVE)
        // After 1001.jpg is deleted, the former 1001_2.jpg is renamed to 1001.jpg, so numbering
        // stays gapless after the shop's count.
        assertEquals(listOf("1001.jpg"), names(details))
        assertEquals(2, menu.binding.navView.getBadge(R.id.navigation_uploads)!!.number)
        menu.onBackPressed()
        AppTestSupport.settle()
        assertTrue(AppTestSupport.texts(list.requireView()).contains("Bilder: 1 · Videos: 0"))

        // all images as one zip
        list.requireView().findViewById<View>(R.id.button_upload_images).performClick()
        AppTestSupport.settle()
        assertEquals(menu.getString(R.string.upload_zip_file), latestTitle())
        button(DialogInterface.BUTTON_POSITIVE)
        assertTrue(AppTestSupport.waitUntil { server.uploads().isNotEmpty() })
        assertEquals(listOf("1001.jpg", "1003.jpg"), server.uploads().single().entries().sorted())
        assertTrue(AppTestSupport.waitUntil { latestTitle() == menu.getString(R.string.upload_successful) })
        assertEquals(0, sellerDir.list()!!.size)
        assertEquals("Buddenbrooks", prefs.getString("1010/5001/title", null))
        assertEquals(listOf(menu.getString(R.string.no_uploads), menu.getString(R.string.uploads_to_stock_search)),
            AppTestSupport.texts(list.requireView()))
        assertNull(menu.binding.navView.getBadge(R.id.navigation_uploads))
        list.requireView().findViewById<View>(R.id.button_to_stock_search).performClick()
        AppTestSupport.settle()
        assertEquals(menu.searchFragment, menu.activeFragment)

        // back on the start page the home badge follows
        shadowOf(menu).clickMenuItem(android.R.id.home)
        assertTrue(menu.isFinishing)
        shadowOf(main).receiveResult(menuIntent, Activity.RESULT_CANCELED, null)
        AppTestSupport.settle()
        assertNull(main.binding.bottomNavigation.getBadge(R.id.action_home))
    }

    @Test
    fun photosAreNumberedPerOrderAndEachOrderSeesOnlyItsOwnFiles() {
        val server = AppTestSupport.startServer()
        prefs.edit().putString("sellerAPIKey", StubServer.SELLER_KEY).putString("sellerId", "101").commit()
        // order 1001 has 3 images in the shop and one new photo; other orders' photos lie beside it
        order("1001", 3, "Der Zauberberg"); photo("1001_4.jpg")
        photo("10011.jpg"); photo("1002.jpg")
        val menu = Robolectric.buildActivity(SellerMenuActivity::class.java).setup().get()
        menu.binding.navView.selectedItemId = R.id.navigation_uploads
        AppTestSupport.settle()
        var details = openOrder(menu, "1001")
        assertEquals(listOf("1001_4.jpg"), names(details))

        // a gallery photo, cropped, becomes the next number of this order
        tile(details, 1).performClick()
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)
        val pick = shadowOf(menu).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        val picked = File(app.cacheDir, "picked.jpg").also { f ->
            f.outputStream().use { Bitmap.createBitmap(3000, 1000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        }
        shadowOf(menu).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        AppTestSupport.crop(menu)
        assertTrue(AppTestSupport.waitUntil(10000) { names(details) == listOf("1001_4.jpg", "1001_5.jpg") })
        val saved = android.graphics.BitmapFactory.decodeFile(File(sellerDir, "1001_5.jpg").path)
        // The 3000 by 1000 crop is scaled so its longer side is 1920, keeping the 3:1 ratio: 1920
        // by 640. It is saved as 1001_5.jpg, the number after 1001_4.
        assertEquals(listOf(1920, 640), listOf(saved.width, saved.height))

        // deleting renumbers only this order's photos, after the shop's images
        tile(details, 0).performClick()
        button(DialogInterface.BUTTON_POSITIVE)
        assertEquals(listOf("1001_4.jpg"), names(details))
        assertEquals(listOf("10011.jpg", "1001_4.jpg", "1002.jpg"), sellerDir.list()!!.sorted())

        // nine images in all (3 in the shop, 6 here): the add tile offers only a video
        for (n in 5..9) photo("1001_$n.jpg")
        menu.onBackPressed()
        AppTestSupport.settle()
        details = openOrder(menu, "1001")
        assertEquals(6, details.mediaFiles.size)
        tile(details, 6).performClick()
        val chooser = ShadowAlertDialog.getLatestAlertDialog().listView as ListView
        // At 9 images, the two photo entries of the add dialog are disabled and only the two video
        // entries stay enabled.
        assertEquals(listOf(false, false, true, true), (0..3).map { chooser.adapter.isEnabled(it) })
        // a video from the gallery is copied to the device's video folder and offered for upload
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3)
        val pickVideo = shadowOf(menu).nextStartedActivityForResult
        assertEquals("video/*", pickVideo.intent.type)
        val clip = File(app.cacheDir, "clip.mp4").apply { writeBytes(ByteArray(1000) { 1 }) }
        shadowOf(menu).receiveResult(pickVideo.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(clip)))
        AppTestSupport.settle()
        assertEquals(menu.getString(R.string.upload_video_now), latestTitle())
        // Declining the upload keeps the copy in filesDir/videos/101 and its entry in preferences.
        button(DialogInterface.BUTTON_NEGATIVE)
        val stored = File(JSONArray(prefs.getString("videos/101", null)).getJSONObject(0).getString("path"))
        assertEquals(File(app.filesDir, "videos/101"), stored.parentFile)
        assertEquals(1000L, stored.length())
        // nine images and a video: nothing more to add
        assertEquals(7, details.binding!!.recyclerView.adapter!!.itemCount)
        assertEquals(stored, details.mediaFiles.last())
        menu.onBackPressed()
        AppTestSupport.settle()

        // a refused upload says why and keeps the photos
        server.setSellerKeyActive(StubServer.SELLER_KEY, false)
        (uploads(menu) as UploadsFragment).requireView().findViewById<View>(R.id.button_upload_images).performClick()
        AppTestSupport.settle()
        button(DialogInterface.BUTTON_POSITIVE)
        assertTrue(AppTestSupport.waitUntil { latestTitle() == menu.getString(R.string.error) })
        assertEquals("Der Schlüssel ist ungültig.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        assertEquals(8, sellerDir.list()!!.size)

        // an error page that is no JSON (from a gateway): the error dialog all the same
        val waiting = AlertDialog.Builder(menu).show()
        @Suppress("UNCHECKED_CAST")
        UploadCallback(waiting, arrayOf(), File(app.cacheDir, "bilder.zip"), prefs, "101", uploads(menu) as UploadsFragment).onResponse(
            SellerApiClient.sellerApi.checkSellerAuth(StubServer.SELLER_KEY) as Call<JsonElement?>, Response.error(502, "<html>Bad Gateway</html>".toResponseBody()))
        assertFalse(waiting.isShowing)
        assertEquals(menu.getString(R.string.error), latestTitle())

        // a cropped photo whose resized copy cannot be saved (no seller folder to write to) stays on the device
        details = openOrder(menu, "1001")
        val cropped = File(app.filesDir, "images/IMG_cropped.jpg").apply { parentFile!!.mkdirs() }
        cropped.outputStream().use { Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // Replacing the seller folder with an empty file makes writing the resized copy fail. The
        // task is invoked directly, and the cropped source must then be kept.
        sellerDir.deleteRecursively(); sellerDir.writeText("")
        ImageResizeTask(cropped.path, details).invoke()
        assertTrue(cropped.exists())
    }

    @Test
    fun aCaptureGoesOnWhenTheScreenIsRecreatedMeanwhile() {
        AppTestSupport.startServer()
        // The camera permission is granted, so choosing the photo entry starts the capture intent
        // instead of asking for permission.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        prefs.edit().putString("sellerAPIKey", StubServer.SELLER_KEY).putString("sellerId", "101").commit()
        order("1001", 0, "Der Zauberberg"); photo("1001.jpg")
        val screen = Robolectric.buildActivity(SellerMenuActivity::class.java).setup()
        screen.get().binding.navView.selectedItemId = R.id.navigation_uploads
        AppTestSupport.settle()
        val list = uploads(screen.get()) as UploadsFragment
        var details = openOrder(screen.get(), "1001")

        // a photo is taken while the screen is recreated: then it is cropped, once, and saved
        tile(details, 1).performClick()
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
        val capture = shadowOf(screen.get()).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.action)
        // The screen is recreated while the capture is still open. The restored details fragment
        // keeps photoPath, and the new activity must not launch the capture again.
        screen.recreate()
        AppTestSupport.settle()
        var menu = screen.get()
        details = uploads(menu) as UploadDetailsFragment
        assertNull(shadowOf(menu).nextStartedActivityForResult)
        // The file is written to photoPath as a camera would, then the result is dispatched on the
        // new activity's registry under the request code of the first launch.
        File(details.photoPath!!).outputStream().use { Bitmap.createBitmap(1200, 800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        menu.activityResultRegistry.dispatchResult(capture.requestCode, Activity.RESULT_OK, null)
        AppTestSupport.crop(menu)
        assertTrue(AppTestSupport.waitUntil(10000) { names(details) == listOf("1001.jpg", "1001_2.jpg") })
        // Only one crop ran: nothing else was started after it.
        assertNull(shadowOf(menu).nextStartedActivityForResult)

        // the video camera records nothing while the screen is recreated: no video is added
        tile(details, 2).performClick()
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2)
        val record = shadowOf(menu).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, record.intent.action)
        screen.recreate()
        AppTestSupport.settle()
        menu = screen.get()
        details = uploads(menu) as UploadDetailsFragment
        // A cancelled recording on the recreated screen adds no file and no entry under
        // "videos/101".
        menu.activityResultRegistry.dispatchResult(record.requestCode, Activity.RESULT_CANCELED, null)
        AppTestSupport.settle()
        assertEquals(listOf("1001.jpg", "1001_2.jpg"), names(details))
        assertEquals(0, JSONArray(prefs.getString("videos/101", null) ?: "[]").length())

        // an upload's replies that come after the screen was recreated: no dialog, and uploaded photos leave the device
        val waiting = AlertDialog.Builder(menu).show()
        // The callback holds the list fragment from before both recreations. A failure, an error
        // and a success then reach it in a row, and the success still deletes the files it was
        // given.
        val reply = UploadCallback(waiting, sellerDir.listFiles()!!, File(app.cacheDir, "bilder.zip"), prefs, "101", list)
        @Suppress("UNCHECKED_CAST")
        val call = SellerApiClient.sellerApi.checkSellerAuth(StubServer.SELLER_KEY) as Call<JsonElement?>
        reply.onFailure(call, java.io.IOException("timeout"))
        reply.onResponse(call, Response.error(500, "{}".toResponseBody()))
        reply.onResponse(call, Response.success(null))
        assertFalse(waiting.isShowing)
        assertEquals(0, sellerDir.list()!!.size)
    }
}
