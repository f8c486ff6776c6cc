/*
 * Drives the seller login under Robolectric against a stub server, with native graphics so a QR
 * bitmap generated here can be read back by the barcode capture. Each test starts the server
 * through AppTestSupport and seeds the default shared preferences. It then launches MainActivity
 * and checks the result through the same preference keys (sellerAPIKey, sellerId, userAuth),
 * through toasts and dialogs, and through the activities started. The scan helper chains
 * showToCamera, the scan button, a built BarcodeCaptureActivity and the return of its result to
 * the login screen, so it needs a login activity that is already set up.
 */
package de.lordenor.buchfreund.sellermenu

import android.app.AlertDialog
import android.app.NotificationManager
import android.content.Context
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Color
import android.provider.Settings
import android.view.View
import androidx.preference.PreferenceManager
import app.ui.LoginFragment
import app.ui.StartFragment
import camera.CameraSource
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import de.lordenor.buchfreund.AppTestSupport
import de.lordenor.buchfreund.BarcodeCaptureActivity
import de.lordenor.buchfreund.MainActivity
import de.lordenor.buchfreund.R
import de.lordenor.buchfreund.StartLayoutFragment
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
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer
import java.io.File

/** Seller login by a scanned key, the key check on every start, seller logout and the notification prompt. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner::class)
class SellerLoginTest {

    /**
     * These are getters rather than stored values, so each access resolves the application and
     * preferences of the test that is currently running.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(app)

    /**
     * Looks the start fragment up by its tag; the cast throws if MainActivity has not added it
     * yet.
     */
    private fun start(main: MainActivity) = main.supportFragmentManager.findFragmentByTag(StartFragment.tag) as StartFragment

    /**
     * The start page lives in container R.id.start of the start fragment's child manager, and the
     * tests use its binding for the account and seller buttons.
     */
    private fun startPage(main: MainActivity) =
        start(main).childFragmentManager.findFragmentById(R.id.start) as StartLayoutFragment

    /** Puts a QR code holding [text] before the (stand-in) camera. */
    private fun showToCamera(text: String) {
        // QRCodeWriter scales the code to the requested 240 by 240, which is why the bitmap is
        // sized from matrix.width and matrix.height rather than from the module count.
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240)
        val picture = Bitmap.createBitmap(matrix.width, matrix.height, Bitmap.Config.ARGB_8888)
        for (x in 0 until matrix.width) for (y in 0 until matrix.height)
            picture.setPixel(x, y, if (matrix[x, y]) Color.BLACK else Color.WHITE)
        // The PNG goes to the cache under a fixed name, so each call overwrites the picture from
        // the previous scan.
        val file = File(app.cacheDir, "qr.png")
        file.outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // commit() writes synchronously, so the picture path is stored under CameraSource.SETTING
        // before the scan button is tapped.
        prefs.edit().putString(CameraSource.SETTING, file.path).commit()
    }

    /** Taps "scan" on the login screen and lets the barcode capture read the camera. */
    private fun scan(login: SellerLoginActivity, key: String) {
        showToCamera(key)
        login.findViewById<View>(R.id.button_scan).performClick()
        // The click must start the capture for a result. nextStartedActivityForResult pops that
        // request, so a second call would see the next request instead.
        val request = shadowOf(login).nextStartedActivityForResult
        assertEquals(BarcodeCaptureActivity::class.java.name, request.intent.component!!.className)
        // setup() runs create, start and resume on the capture with the request's own intent. The
        // test then polls for up to 5000 ms until the capture finishes after reading the code.
        val camera = Robolectric.buildActivity(BarcodeCaptureActivity::class.java, request.intent).setup().get()
        assertTrue(AppTestSupport.waitUntil(5000) { camera.isFinishing })
        // The capture's result code and intent are handed to the login screen as if the system had
        // returned them, and this is what starts the key check.
        shadowOf(login).receiveResult(request.intent, shadowOf(camera).resultCode, shadowOf(camera).resultIntent)
    }

    @Test
    fun scannedKeyLogsTheDeviceInAndOpensTheSellerMenu() {
        // The server is kept so the test can inspect the devices registered with it at the end.
        val server = AppTestSupport.startServer()
        // a customer with a seller account logs in on the start page and then sees the seller button
        val main = AppTestSupport.launch().get()
        assertEquals(View.GONE, startPage(main).binding!!.imageButtonSellerMenu.visibility)
        startPage(main).binding!!.imageButtonAccount.performClick()
        AppTestSupport.settle()
        val customerLogin = start(main).childFragmentManager.findFragmentById(R.id.frame_start) as LoginFragment
        customerLogin.binding!!.usernameInput.setText(StubServer.SELLER_USER)
        customerLogin.binding!!.passwordInput.setText(StubServer.SELLER_PASSWORD)
        customerLogin.binding!!.buttonLogin.performClick()
        // A stored addressesJSON marks the customer login as complete; settle then lets the start
        // page redraw with the seller button.
        assertTrue(AppTestSupport.waitUntil { prefs.getString("addressesJSON", null) != null })
        AppTestSupport.settle()
        assertEquals(View.VISIBLE, startPage(main).binding!!.imageButtonSellerMenu.visibility)
        startPage(main).binding!!.imageButtonSellerMenu.performClick()
        val opened = shadowOf(main).nextStartedActivity
        assertEquals(SellerLoginActivity::class.java.name, opened.component!!.className)
        // The login screen is built from the very intent MainActivity started, so any extras it
        // carries reach it.
        val login = Robolectric.buildActivity(SellerLoginActivity::class.java, opened).setup().get()

        // a key the server does not know: said so, nothing stored, the screen stays
        scan(login, "SK-UNBEKANNT-0000")
        assertTrue(AppTestSupport.waitUntil { ShadowToast.getTextOfLatestToast() == login.getString(R.string.seller_login_failed) })
        assertNull(prefs.getString("sellerAPIKey", null))
        assertFalse(login.isFinishing)

        scan(login, StubServer.SELLER_KEY)
        // Success is detected by sellerId appearing; SELLER_KEY maps to seller 101, and the key
        // itself is stored beside the id.
        assertTrue(AppTestSupport.waitUntil { prefs.getString("sellerId", null) != null })
        assertEquals("101", prefs.getString("sellerId", null))
        assertEquals(StubServer.SELLER_KEY, prefs.getString("sellerAPIKey", null))
        assertEquals(login.getString(R.string.seller_login_successful), ShadowToast.getTextOfLatestToast())
        assertTrue(login.isFinishing)
        // On success the login screen finishes and hands over to the seller menu.
        assertEquals(SellerMenuActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
        // single() also proves that the refused scan registered no device; only the accepted key
        // did, with the platform Android.
        val device = server.devices().single()
        assertEquals(StubServer.SELLER_KEY, device.get("key").asString)
        assertEquals("Android", device.getAsJsonObject("device").get("devicePlatform").asString)

        // with the key stored, the seller button opens the seller menu itself
        startPage(main).binding!!.imageButtonSellerMenu.performClick()
        // This time the menu is started for a result, unlike the login screen, which was started
        // plainly.
        assertEquals(SellerMenuActivity::class.java.name, shadowOf(main).nextStartedActivityForResult.intent.component!!.className)
    }

    /**
     * Stores the key and id together, the state a completed seller login leaves, without going
     * through a scan.
     */
    private fun storeSellerKey() {
        prefs.edit().putString("sellerAPIKey", StubServer.SELLER_KEY).putString("sellerId", "101").commit()
    }

    @Test
    fun aRefusedKeyLogsTheSellerOutOnStartAndInTheMenu() {
        val server = AppTestSupport.startServer()
        storeSellerKey()
        // a valid key stays
        AppTestSupport.launch()
        // The start triggers a checkSellerAuth request, and the log proves it reached the server
        // before the stored id is checked.
        assertTrue(AppTestSupport.waitUntil { server.requestLog().any { it.endsWith("/checkSellerAuth") } })
        AppTestSupport.settle()
        assertEquals("101", prefs.getString("sellerId", null))

        // With the key deactivated, the next start's check is refused. The file put in seller
        // 101's folder under filesDir must not leave a badge on the home item after the logout.
        server.setSellerKeyActive(StubServer.SELLER_KEY, false)
        File(app.filesDir, "101").mkdirs()
        File(app.filesDir, "101/1001.jpg").writeText("jpg")
        val main = AppTestSupport.launch().get()
        // The automatic logout clears both the key and the id, and it says so with a toast.
        assertTrue(AppTestSupport.waitUntil { prefs.getString("sellerAPIKey", null) == null })
        assertNull(prefs.getString("sellerId", null))
        assertEquals(main.getString(R.string.automatic_seller_logout), ShadowToast.getTextOfLatestToast())
        assertNull(main.binding.bottomNavigation.getBadge(R.id.action_home))

        // With the key stored again, opening the seller menu directly runs the same check: the
        // menu finishes itself and the key is cleared once more.
        storeSellerKey()
        val menu = Robolectric.buildActivity(SellerMenuActivity::class.java).setup().get()
        assertTrue(AppTestSupport.waitUntil { menu.isFinishing })
        assertNull(prefs.getString("sellerAPIKey", null))
    }

    @Test
    fun sellerLogsOutFromTheAccountMenu() {
        AppTestSupport.startServer()
        storeSellerKey()
        // A customer token and name are stored too, so the account button opens its popup and the
        // test can show that the customer stays logged in.
        prefs.edit().putString("userAuth", StubServer.SEED_TOKEN).putString("username", StubServer.SEED_USER).commit()
        val main = AppTestSupport.launch().get()
        val start = startPage(main)
        start.binding!!.imageButtonAccount.performClick()
        // The popup window is created by the click; its content holds the seller logout button,
        // which is visible because a seller key is stored.
        val popup = start.popupWindow!!.contentView
        val logout = popup.findViewById<View>(R.id.button_seller_logout)
        assertEquals(View.VISIBLE, logout.visibility)
        logout.performClick()
        // The logout asks first, and only the positive button of that dialog clears the seller
        // data.
        val confirm = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(main.getString(R.string.logout_seller), shadowOf(confirm).title)
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppTestSupport.settle()
        assertNull(prefs.getString("sellerAPIKey", null))
        assertNull(prefs.getString("sellerId", null))
        // the customer stays logged in; without a key the seller button leads to the login again
        assertEquals(StubServer.SEED_TOKEN, prefs.getString("userAuth", null))
        start.binding!!.imageButtonSellerMenu.performClick()
        assertEquals(SellerLoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun sellersWithoutNotificationsAreAskedOnceADay() {
        AppTestSupport.startServer()
        storeSellerKey()
        // Notifications being switched off for the app is the condition for the prompt.
        shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).setNotificationsEnabled(false)
        lateinit var main: MainActivity
        // Each call clears the recorded dialogs, launches a fresh MainActivity and reassigns main
        // to it. It returns the latest dialog only if that dialog is the notifications prompt, and
        // null otherwise.
        fun promptOnStart(): AlertDialog? {
            ShadowAlertDialog.reset()
            main = AppTestSupport.launch().get()
            return ShadowAlertDialog.getLatestAlertDialog()?.takeIf {
                shadowOf(it).title == main.getString(R.string.seller_notifications_dialog_title)
            }
        }

        val prompt = promptOnStart()!!
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppTestSupport.settle()
        // The positive button opens the system notification settings for this app's package.
        val settings = shadowOf(main).nextStartedActivity
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.action)
        assertEquals(app.packageName, settings.getStringExtra(Settings.EXTRA_APP_PACKAGE))
        // not again the same day
        assertNull(promptOnStart())
        // the next day again, until "don't ask again"
        val yesterday = System.currentTimeMillis() - 24 * 3600 * 1000L
        // yesterday is now minus 86,400,000 ms. Storing it as the last prompt time lets the
        // once-a-day check allow a new prompt.
        prefs.edit().putLong("last_time_seller_prompted_to_enable_notifications", yesterday).commit()
        // The neutral button is the don't-ask-again choice: even with the last prompt time moved
        // back a day, the next start shows nothing.
        promptOnStart()!!.getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        AppTestSupport.settle()
        prefs.edit().putLong("last_time_seller_prompted_to_enable_notifications", yesterday).commit()
        assertNull(promptOnStart())
        // customers (no seller id) are never asked
        prefs.edit().remove("sellerId").remove("sellerAPIKey").remove("skip_seller_prompt_to_enable_notifications")
            .putLong("last_time_seller_prompted_to_enable_notifications", yesterday).commit()
        // The skip flag is removed and the prompt time moved back, so only the missing seller id
        // can keep the prompt away.
        assertNull(promptOnStart())
    }
}
