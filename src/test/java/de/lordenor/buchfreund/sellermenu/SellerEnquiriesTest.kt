/*
 * Exercises the seller menu's enquiries tab end to end under Robolectric with native graphics, so
 * real JPEGs can be written and decoded. openEnquiries stores a seller key and id and builds the
 * activity through a controller that the tests keep, so they can recreate or destroy it;
 * customerAsks creates enquiries through the API as a customer before the menu opens. The
 * answering extension replaces the stub server's reply for one path for the length of a block, and
 * latches inside it hold replies back until the seller has left. Recycler views are given a huge
 * measured size so every row binds and has a view holder.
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
import androidx.core.content.FileProvider
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.ui.ApiClient
import app.upload.DirectContactDetailsFragment
import app.upload.EmailUploadClickListener
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import de.lordenor.buchfreund.AppTestSupport
import de.lordenor.buchfreund.BookDetailsFragment
import de.lordenor.buchfreund.R
import de.lordenor.buchfreund.model.seller.UserRequestRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import org.json.JSONArray
import stubserver.StubServer
import java.io.File
import java.util.concurrent.CountDownLatch

/**
 * The enquiries tab: the list, its paging, refresh and badge, and answering one with photos and a video; replies that
 * arrive after the seller has left, and a camera video across a recreation.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner::class)
class SellerEnquiriesTest {

    /**
     * Getters rather than stored values, because each test gets its own application object.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(app)
    /**
     * Set by openEnquiries and used by closeMenu and the recreation test; lateinit, so calling
     * those before openEnquiries fails.
     */
    private lateinit var controller: ActivityController<SellerMenuActivity>

    @Before
    fun forgetFileProviderRoots() {
        // FileProvider keeps the folders it serves in a static cache, made under the data folder of the first test
        // that used it; each test has a data folder of its own
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    /** The seller (logged in) opens the seller menu on the enquiries tab. */
    private fun openEnquiries(): Pair<SellerMenuActivity, DirectContactsFragment> {
        // The key and id make the menu act for seller 101, the seller that customerAsks writes
        // enquiries to.
        prefs.edit().putString("sellerAPIKey", StubServer.SELLER_KEY).putString("sellerId", "101").commit()
        // setup() takes the activity through create, start and resume; the controller is kept for
        // the lifecycle calls that come later.
        controller = Robolectric.buildActivity(SellerMenuActivity::class.java).setup()
        val menu = controller.get()
        menu.binding.navView.selectedItemId = R.id.navigation_direct_contacts
        AppTestSupport.settle()
        // The list lives in a child container of the tab's host fragment.
        val list = menu.directContactsFragment.childFragmentManager.findFragmentById(R.id.frame_direct_contact) as DirectContactsFragment
        return menu to list
    }

    /** The seller closes the seller menu, which the system then destroys. */
    private fun closeMenu(menu: SellerMenuActivity) {
        // Taps the up button as the seller would, then the controller drives pause, stop and
        // destroy so the activity is really gone.
        shadowOf(menu).clickMenuItem(android.R.id.home)
        controller.pause().stop().destroy()
    }

    /** Runs [block] while the server meets requests to [path] (and below it) with [answer] in place of its own reply. */
    private fun StubServer.answering(path: String, answer: (HttpExchange) -> Unit, block: () -> Unit) {
        // Reads the stub's private HttpServer by reflection; the JDK server sends each request to
        // the context with the longest matching path, so this one takes precedence over the stub's
        // own handler.
        val http = StubServer::class.java.getDeclaredField("http").apply { isAccessible = true }.get(this) as HttpServer
        // The exchange is closed once answer returns, so answer only writes a reply or blocks to
        // delay it.
        http.createContext(path) { exchange -> answer(exchange); exchange.close() }
        // finally removes the context even when block fails, so later steps get the stub's normal
        // replies.
        try { block() } finally { http.removeContext(path) }
    }

    /** The server's own reply to [exchange]. */
    private fun StubServer.reply(exchange: HttpExchange) {
        // Calls the stub's private dispatch, so a delayed answer can still send the normal reply.
        StubServer::class.java.getDeclaredMethod("dispatch", HttpExchange::class.java).apply { isAccessible = true }.invoke(this, exchange)
    }

    /**
     * Exact measure specs ignore any parent; at 20000 by 40000 pixels no row lies outside the
     * laid-out area, so each has a view holder.
     */
    private fun RecyclerView.layoutAll(): RecyclerView {
        // big enough for every row (and every tile of the horizontal media list)
        measure(View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 20000, 40000)
        return this
    }

    /** A customer asks about a book of seller 101. */
    private fun customerAsks(bookId: String, text: String) {
        // The customer token is set for this one call and cleared afterwards, so later seller
        // calls carry no user auth.
        ApiClient.userAuth = StubServer.SEED_TOKEN
        assertTrue(ApiClient.service.createDirectContact(UserRequestRequest(101, bookId, 1, text, false, null, false)).execute().isSuccessful)
        ApiClient.userAuth = null
    }

    @Test
    fun theListPagesRefreshesFromTheFirstPageAndCountsTheUnanswered() {
        val server = AppTestSupport.startServer()
        // Eleven new enquiries; the checks below expect 12 rows, one more than asked here.
        for (i in 1..11) customerAsks("3", "Frage $i")
        val (menu, list) = openEnquiries()
        val rows = list.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // binding the last row loads the next page (10 a page)
        assertTrue(AppTestSupport.waitUntil { rows.layoutAll().adapter!!.itemCount == 12 })
        // each row gets its book's title
        assertTrue(AppTestSupport.waitUntil { list.userRequests.all { it.book != null } })
        // Position 11, the last row, is the one enquiry not asked here, so its book and question
        // differ from the "Frage" texts.
        val firstRow = rows.layoutAll().findViewHolderForAdapterPosition(11)!!.itemView
        assertEquals("Der Zauberberg", firstRow.findViewById<android.widget.TextView>(R.id.textView_article).text.toString())
        assertEquals("Ist der Schutzumschlag vollständig erhalten?", firstRow.findViewById<android.widget.TextView>(R.id.textView_question).text.toString())
        // The badge counts the unanswered enquiries, all 12.
        assertEquals(12, menu.binding.navView.getBadge(R.id.navigation_direct_contacts)!!.number)

        // pull to refresh: starts again at page 1, the new enquiry on top, none twice
        customerAsks("5", "Gibt es eine Rechnung?")
        val swipe = list.requireView().findViewById<SwipeRefreshLayout>(R.id.swiperefresh)
        // A refresh has to restart at page 1 and merge the reply so that no enquiry appears twice.
        AppTestSupport.pullToRefresh(swipe)
        AppTestSupport.waitUntil { !swipe.isRefreshing }
        // The last list request must be for page 1, not for the page after those already loaded.
        assertTrue(server.requestLog().last { it.contains("/userRequest/list/") }.endsWith("/list/1"))
        assertTrue(AppTestSupport.waitUntil { rows.layoutAll().adapter!!.itemCount == 13 })
        AppTestSupport.settle()
        // As many distinct ids as entries shows that reloading page 1 added nothing twice.
        assertEquals(13, list.userRequests.map { it.userRequest.id }.distinct().size)
        assertEquals(13, list.userRequests.size)
        // Newest first: the enquiry asked just before the refresh is at index 0.
        assertEquals("Gibt es eine Rechnung?", list.userRequests[0].userRequest.userRequestMessage)
        assertEquals(13, menu.binding.navView.getBadge(R.id.navigation_direct_contacts)!!.number)
    }

    private fun jpeg(file: File, width: Int, height: Int) {
        // Writes a single-colour JPEG of the given size; the size matters for the resize check.
        val picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        picture.eraseColor(Color.rgb(180, 140, 90))
        file.outputStream().use { picture.compress(Bitmap.CompressFormat.JPEG, 90, it) }
    }

    /** Taps the add tile and picks [item] of the chooser (0 photo camera, 1 photo gallery, 2 video camera, 3 video gallery). */
    private fun addMedia(details: DirectContactDetailsFragment, item: Int) {
        val media = details.binding.recyclerViewMedia.layoutAll()
        // The add tile is the last item of the media list.
        media.findViewHolderForAdapterPosition(media.adapter!!.itemCount - 1)!!.itemView.performClick()
        val chooser = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(details.getString(R.string.add_image_camera_or_gallery), shadowOf(chooser).title)
        shadowOf(chooser).clickOnItem(item)
    }

    private fun names(details: DirectContactDetailsFragment) = details.mediaFiles.map { it.name }

    /**
     * Clicks a button of the latest dialog and settles, so the effects of its handler are visible;
     * the dialog is returned for further checks.
     */
    private fun clickDialogButton(which: Int): AlertDialog {
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        dialog.getButton(which).performClick()
        AppTestSupport.settle()
        return dialog
    }

    @Test
    fun anAnswerWithPhotosAndAVideoReachesTheServerAndTheListShowsItAnswered() {
        val server = AppTestSupport.startServer()
        // Camera permission is granted up front, so the capture starts without a permission
        // prompt.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // photos of other orders wait on the device as well, with what the app remembers of those orders
        File(app.filesDir, "101").mkdirs()
        // Files of orders 1003 and 10011 in seller 101's folder, plus stored keys for 1003; the
        // end of the test checks that these survive the answer.
        for (other in listOf("1003.jpg", "10011.jpg")) jpeg(File(app.filesDir, "101/$other"), 300, 200)
        prefs.edit().putInt("101/1003/count", 0).putString("101/1003/title", "Geschichte des Dreißigjährigen Krieges").commit()
        val (menu, list) = openEnquiries()
        val details = openFirstEnquiry(menu, list)
        val contacts = menu.directContactsFragment.childFragmentManager
        val rows = list.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        val shown = AppTestSupport.texts(details.requireView())
        assertTrue(shown.containsAll(listOf("Der Zauberberg", "Ist der Schutzumschlag vollständig erhalten?")))
        assertTrue(shown.any { it.contains("Bitte ein Foto des Buchrückens.") })
        // The enquiry starts with no media.
        assertEquals(emptyList<String>(), names(details))

        // "show article" opens the book over the enquiry
        details.binding.buttonShowArticle.performClick()
        AppTestSupport.settle()
        // The book details replace the enquiry in the same container, and back returns to the
        // enquiry.
        val article = contacts.findFragmentById(R.id.frame_direct_contact) as BookDetailsFragment
        assertEquals("Der Zauberberg", article.book!!.title)
        menu.onBackPressed()
        AppTestSupport.settle()

        // an empty answer is not sent
        details.binding.buttonSendAnswer.performClick()
        // With an empty answer the field shows the required error and nothing is sent.
        assertEquals(details.getString(R.string.required), details.binding.editTextAnswer.error)

        // a photo from the camera (the book has 3 images in the shop: the first new one is the 4th)
        addMedia(details, 0)
        // The capture intent carries the FileProvider uri that the camera is to write into.
        val capture = shadowOf(menu).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.action)
        val target = capture.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        assertEquals("${app.packageName}.fileprovider", target.authority)
        // the camera app writes its picture into the file behind that uri
        jpeg(File(details.photoPath!!), 2400, 1800)
        // The OK result goes back to the pending request; AppTestSupport.crop then handles the
        // crop screen that follows.
        shadowOf(menu).receiveResult(capture.intent, Activity.RESULT_OK, null)
        AppTestSupport.crop(menu)
        // Up to 10 s for decoding, resizing and saving; the name ends in _4, the first slot after
        // the shop's three images.
        assertTrue(AppTestSupport.waitUntil(10000) { names(details) == listOf("1001_4.jpg") })
        // resized: the long edge at most 1920
        val saved = android.graphics.BitmapFactory.decodeFile(details.mediaFiles[0].path)
        // 2400 by 1800 is scaled so the long edge is 1920, giving 1920 by 1440.
        assertEquals(1920, maxOf(saved.width, saved.height))

        // two photos from the gallery
        for (i in 1..2) {
            // Each gallery pick goes through the same crop; the media count rises by one per
            // round.
            addMedia(details, 1)
            val pick = shadowOf(menu).nextStartedActivityForResult
            assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
            assertEquals("image/*", pick.intent.type)
            val picked = File(app.cacheDir, "picked$i.jpg").also { jpeg(it, 800, 600) }
            // The picked file comes back as a file uri in the result's data.
            shadowOf(menu).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
            AppTestSupport.crop(menu)
            assertTrue(AppTestSupport.waitUntil(10000) { details.mediaFiles.size == 1 + i })
        }
        // Gallery photos continue the numbering with slots 5 and 6.
        assertEquals(listOf("1001_4.jpg", "1001_5.jpg", "1001_6.jpg"), names(details))
        // deleting one renumbers the rest after the shop's images
        details.binding.recyclerViewMedia.layoutAll().findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // Tapping the first tile asks whether to delete it; confirming removes 1001_4, and the
        // other two move down to 4 and 5.
        assertEquals(details.getString(R.string.delete_image), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title)
        clickDialogButton(DialogInterface.BUTTON_POSITIVE)
        assertEquals(listOf("1001_4.jpg", "1001_5.jpg"), names(details))
        assertEquals(4, menu.binding.navView.getBadge(R.id.navigation_uploads)!!.number)

        // a video from the gallery, uploaded at once, then the mail about it
        addMedia(details, 3)
        // The video from the gallery bypasses the crop and leads straight to a dialog offering the
        // upload.
        val pickVideo = shadowOf(menu).nextStartedActivityForResult
        assertEquals("video/*", pickVideo.intent.type)
        // The clip's bytes are never decoded; after the upload only its name and size are
        // compared.
        val clip = File(app.cacheDir, "clip.mp4").apply { writeBytes(ByteArray(4096) { it.toByte() }) }
        shadowOf(menu).receiveResult(pickVideo.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(clip)))
        AppTestSupport.settle()
        assertEquals(details.getString(R.string.upload_video_now), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title)
        assertNotNull(details.videoFile)
        clickDialogButton(DialogInterface.BUTTON_POSITIVE)
        // The upload runs asynchronously, so the test polls the videos the stub has received.
        assertTrue(AppTestSupport.waitUntil { server.videos().isNotEmpty() })
        val video = server.videos().single()
        // The file name is seller id 101 and 1001, joined by an underscore.
        assertEquals("101_1001.mp4", video.fileName())
        assertEquals(4096, video.data().size)
        assertTrue(AppTestSupport.waitUntil {
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title == details.getString(R.string.upload_successful)
        })
        // videoFile is cleared once the upload has succeeded.
        assertNull(details.videoFile)
        clickDialogButton(DialogInterface.BUTTON_POSITIVE)
        // Confirming the success dialog starts a mailto intent whose body begins with the file
        // name and the book's title.
        val mail = shadowOf(menu).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto:", mail.dataString)
        val body = mail.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(body, body.startsWith("Dateiname: 101_1001.mp4\n\nTitel: Der Zauberberg"))
        // on a device without an email app the seller is told so
        shadowOf(app).checkActivities(true)
        // With checkActivities(true) an intent that no app can handle is not started, as on a
        // device without a mail app; the listener then shows the error toast.
        EmailUploadClickListener(details, "101_1001.mp4", "Der Zauberberg", "", arrayListOf<String>()).onClick(null, DialogInterface.BUTTON_POSITIVE)
        assertEquals(details.getString(R.string.error), ShadowToast.getTextOfLatestToast())
        // Reset, so later intents start again without a matching app.
        shadowOf(app).checkActivities(false)

        // send: the answer and the two photos (slots 4 and 5) reach the server
        details.binding.editTextAnswer.setText("Ja, der Umschlag ist vollständig.")
        // Sends the text together with the two kept photos; the test polls until the stub stores a
        // non-null seller_message.
        details.binding.buttonSendAnswer.performClick()
        assertTrue(AppTestSupport.waitUntil { server.userRequests()[0].get("seller_message")?.isJsonNull == false })
        val answered = server.userRequests()[0]
        assertEquals("Ja, der Umschlag ist vollständig.", answered.get("seller_message").asString)
        val images = answered.getAsJsonObject("_product_images")
        // Only slots 4 and 5 are filled; the slots of the shop's images and those above 5 are
        // absent or null.
        assertEquals(listOf("image4", "image5"), (1..9).map { "image$it" }.filter { images.has(it) && !images.get(it).isJsonNull })
        // Each image is sent Base64 encoded and must decode back into a bitmap.
        val sent = android.util.Base64.decode(images.get("image4").asString, android.util.Base64.DEFAULT)
        assertNotNull(android.graphics.BitmapFactory.decodeByteArray(sent, 0, sent.size))

        // the answer screen closes, the list shows the enquiry answered, the photos are gone
        assertTrue(AppTestSupport.waitUntil { list.userRequests.firstOrNull()?.userRequest?.sellerMessage != null })
        // After the reply the list reloads and the answer screen is removed.
        AppTestSupport.settle()
        assertFalse(contacts.fragments.any { it is DirectContactDetailsFragment })
        assertEquals(menu.getString(R.string.upload_successful), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title)
        val row = rows.layoutAll().findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("✓", row.findViewById<android.widget.TextView>(R.id.textView_indicator).text.toString())
        assertEquals("Ja, der Umschlag ist vollständig.", row.findViewById<android.widget.TextView>(R.id.textView_answer).text.toString())
        // An answered row no longer opens the enquiry.
        assertFalse(row.isClickable)
        // No unanswered enquiry is left, so the badge is removed.
        assertNull(menu.binding.navView.getBadge(R.id.navigation_direct_contacts))
        // Only the answered order's photos and keys are deleted; those of the other orders stay.
        assertEquals(listOf("10011.jpg", "1003.jpg"), File(app.filesDir, "101").list()!!.sorted())
        assertEquals(listOf("101/1003/count", "101/1003/title"), prefs.all.keys.filter { it.startsWith("101/") }.sorted())
    }

    /** Opens the enquiry of the list's first row. */
    private fun openFirstEnquiry(menu: SellerMenuActivity, list: DirectContactsFragment): DirectContactDetailsFragment {
        val contacts = menu.directContactsFragment.childFragmentManager
        val rows = list.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // Exactly one row, the enquiry the list holds before any is asked in the test.
        assertTrue(AppTestSupport.waitUntil { rows.layoutAll().adapter!!.itemCount == 1 })
        rows.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertTrue(AppTestSupport.waitUntil { contacts.fragments.any { it is DirectContactDetailsFragment } })
        AppTestSupport.settle()
        return contacts.fragments.filterIsInstance<DirectContactDetailsFragment>().single()
    }

    @Test
    fun leavingTheEnquiriesBeforeTheirRepliesArriveCrashesNothing() {
        val server = AppTestSupport.startServer()
        // the list arrives after the seller has closed the menu
        synchronized(server) { closeMenu(openEnquiries().first) }
        // Open and close ran while the test held the server's lock, so any stub code that
        // synchronizes on the server waited until the activity was destroyed; the app only has to
        // survive the late reply.
        assertTrue(AppTestSupport.waitUntil { server.requestLog().any { it.contains("/userRequest/list/") } })
        AppTestSupport.settle()

        // the connection drops after the seller has closed the menu
        val dropped = CountDownLatch(1)
        // The handler blocks on the latch and then closes the exchange without writing a response,
        // so the connection drops only after the menu is gone.
        server.answering("/verkaeufer/api/${StubServer.SELLER_KEY}/userRequest/list/", { dropped.await() }) {
            closeMenu(openEnquiries().first)
            dropped.countDown()
            // Two seconds of settling give the failed call time to report back to the destroyed
            // screen.
            AppTestSupport.settle(2000)
        }

        // the book of a tapped enquiry arrives after the seller has closed the menu
        val left = CountDownLatch(1)
        // Book requests wait until the menu is closed and then get the stub's normal reply.
        server.answering("/api/model/book/", { left.await(); server.reply(it) }) {
            val (menu, list) = openEnquiries()
            val rows = list.requireView().findViewById<RecyclerView>(R.id.recyclerView)
            assertTrue(AppTestSupport.waitUntil { rows.layoutAll().adapter!!.itemCount == 1 })
            rows.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
            // A dialog is shown while the tapped enquiry's book loads, before the seller leaves.
            assertNotNull(ShadowAlertDialog.getLatestAlertDialog())
            closeMenu(menu)
            left.countDown()
            assertTrue(AppTestSupport.waitUntil { server.requestLog().count { it.contains("/api/model/book/") } >= 2 })
            AppTestSupport.settle()
        }
    }

    @Test
    fun anAnswersErrorPageOrLateReplyIsShownWithoutACrash() {
        val server = AppTestSupport.startServer()
        val (menu, list) = openEnquiries()
        val details = openFirstEnquiry(menu, list)
        val contacts = menu.directContactsFragment.childFragmentManager
        details.binding.editTextAnswer.setText("Ja, vollständig.")
        // Sends the answer and confirms the dialog warning that the customer asked for a photo.
        fun send() {
            details.binding.buttonSendAnswer.performClick()
            // the customer asked for a photo: sent without one all the same
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }

        // a proxy's error page in place of the server's reply is shown as an error, the answer stays open
        val page = "<html><body>502 Bad Gateway</body></html>".toByteArray()
        server.answering("/verkaeufer/api/${StubServer.SELLER_KEY}/userRequest/responde", {
            it.sendResponseHeaders(502, page.size.toLong()); it.responseBody.write(page)
        }) {
            send()
            assertTrue(AppTestSupport.waitUntil { shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title == menu.getString(R.string.error) })
        }
        clickDialogButton(DialogInterface.BUTTON_POSITIVE)
        // The answer screen stays open and the server still has no seller message, so the seller
        // can send again.
        assertTrue(contacts.fragments.any { it is DirectContactDetailsFragment })
        assertTrue(server.userRequests()[0].get("seller_message").isJsonNull)

        // the seller leaves the answer before the server's reply arrives: it is sent and reported
        synchronized(server) {
            // The answer is sent and the screen left while the server's lock is held, so the stub
            // only handles the request afterwards.
            send()
            menu.onBackPressed()
            AppTestSupport.settle()
        }
        assertFalse(contacts.fragments.any { it is DirectContactDetailsFragment })
        assertTrue(AppTestSupport.waitUntil { server.userRequests()[0].get("seller_message")?.isJsonNull == false })
        AppTestSupport.settle()
        // The answer reaches the server even though its screen is gone, and the success dialog
        // appears on the menu.
        assertEquals("Ja, vollständig.", server.userRequests()[0].get("seller_message").asString)
        assertEquals(menu.getString(R.string.upload_successful), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title)
    }

    @Test
    fun aCameraCaptureInterruptedByARecreationIsKeptOnlyWhenTheCameraFinished() {
        AppTestSupport.startServer()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val (menu, list) = openEnquiries()
        openFirstEnquiry(menu, list)
        // Looks the details fragment up afresh each time, since a recreation replaces the activity
        // and its fragments.
        fun details() = controller.get().directContactsFragment.childFragmentManager.fragments
            .filterIsInstance<DirectContactDetailsFragment>().single()
        // Seller 101's pending videos as stored in the preferences; an empty array when there are
        // none.
        fun videos() = JSONArray(prefs.getString("videos/101", null) ?: "[]")

        // the screen turns while the camera takes a photo: no crop opens before the camera's result
        addMedia(details(), 0)
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(controller.get()).nextStartedActivityForResult.intent.action)
        // A recreation while the camera is taking a photo must not start anything by itself: no
        // crop opens before a result arrives.
        controller.recreate()
        AppTestSupport.settle()
        assertNull(shadowOf(controller.get()).nextStartedActivityForResult)

        // Round one cancels the recording, round two finishes it.
        for (finished in listOf(false, true)) {
            addMedia(details(), 2)
            val capture = shadowOf(controller.get()).nextStartedActivityForResult
            assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.intent.action)
            // The path is taken before the recreation; the new fragment has to restore it to
            // accept the result.
            val recording = File(details().videoPath!!)
            // the screen turns while the camera records; then the seller cancels, or the camera finishes
            controller.recreate()
            AppTestSupport.settle()
            // Only a camera that finished writes the file.
            if (finished) recording.writeBytes(ByteArray(2048) { it.toByte() })
            // The result reaches the new activity's registry under the original request code, as
            // after a real recreation.
            controller.get().activityResultRegistry.dispatchResult(capture.requestCode,
                if (finished) Activity.RESULT_OK else Activity.RESULT_CANCELED, null)
            AppTestSupport.settle()
            // A cancelled recording leaves no pending video entry and no video file.
            if (!finished) {
                assertEquals(0, videos().length())
                assertNull(details().videoFile)
            } else {
                // A finished recording is stored with its path, becomes the fragment's video and
                // brings up the upload offer.
                assertEquals(recording.path, videos().getJSONObject(0).getString("path"))
                assertEquals(recording, details().videoFile)
                assertEquals(menu.getString(R.string.upload_video_now), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title)
            }
        }
    }
}
