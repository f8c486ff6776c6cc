/*
 * Gives the Robolectric tests one way to drive the app. startServer resets the stub backend and
 * the app-wide login before launch builds MainActivity and takes it through its lifecycle.
 * waitUntil and settle then run the main looper over and over, because server replies come back on
 * background threads and only take effect as work posted to the main thread. pullToRefresh, crop
 * and texts act on or read the views that result. Tests call startServer first, then launch, then
 * poll with waitUntil after each action that reaches the server.
 */
package de.lordenor.buchfreund

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.ui.ApiClient
import com.google.firebase.provider.FirebaseInitProvider
import com.yalantis.ucrop.UCropActivity
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubserver.ServerSetup
import stubserver.StubServer

/** The host's part of a test: the stub server, Firebase's start, MainActivity, and waiting for replies. */
object AppTestSupport {

    /** Starts (or resets) the stub server, points the API clients at it and starts Firebase as a device would. */
    fun startServer(): StubServer {
        val server = ServerSetup.start()
        // Clears the static auth token, so a login left by an earlier test in the same process
        // does not carry into this one.
        ApiClient.userAuth = null
        // Sets up Firebase's init provider by its authority, the way a device's process would at
        // start.
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "de.lordenor.buchfreund.firebaseinitprovider")
        return server
    }

    fun launch(intent: Intent? = null): ActivityController<MainActivity> {
        val controller = if (intent == null) Robolectric.buildActivity(MainActivity::class.java)
        else Robolectric.buildActivity(MainActivity::class.java, intent)
        // setup() runs create, start, postCreate, resume and visible in order. settle then lets
        // the first replies arrive before the caller looks at the screen.
        controller.setup()
        settle()
        return controller
    }

    /** Runs the main looper until [done] holds (server replies arrive on OkHttp's threads), at most [millis]. */
    fun waitUntil(millis: Long = 15000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            // The short sleep gives the reply threads time to deliver instead of spinning on
            // idle().
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
        return done()
    }

    /** Lets pending replies and posted work run for a while. */
    fun settle(millis: Long = 600) {
        // A condition that never holds makes waitUntil use its whole period. idleFor then moves
        // the looper's clock one second forward, so delayed posts run as well.
        waitUntil(millis) { false }
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
    }

    /** Pulls [swipe]'s list down to refresh it, as the user does. */
    fun pullToRefresh(swipe: SwipeRefreshLayout) {
        // Reads the private listener field by reflection and calls its onRefresh directly, in
        // place of a drag gesture.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    /** The crop screen [activity] opened last: the user keeps the whole frame and taps OK. */
    fun crop(activity: Activity) {
        settle()
        // This is null if the activity started nothing for a result since the last read. The
        // assert then checks that the request targets the uCrop screen.
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(UCropActivity::class.java.name, request.intent.component!!.className)
        val cropScreen = Robolectric.buildActivity(UCropActivity::class.java, request.intent).setup().get()
        val ok = ArrayList<View>()
        // Finds the OK button by its label. single() fails if no view or several views carry that
        // text.
        cropScreen.window.decorView.findViewsWithText(ok, cropScreen.getString(android.R.string.ok), View.FIND_VIEWS_WITH_TEXT)
        ok.single().performClick()
        // Hands the crop screen's result code and intent back to the caller, paired with the
        // original request intent.
        shadowOf(activity).receiveResult(request.intent, shadowOf(cropScreen).resultCode, shadowOf(cropScreen).resultIntent)
    }

    /** The texts of the visible TextViews (buttons and fields included) under [view]. */
    fun texts(view: View): List<String> {
        val out = ArrayList<String>()
        // A hidden view hides its whole subtree, so the walk stops here. Blank texts are skipped,
        // and the order follows depth-first child order.
        if (view.visibility != View.VISIBLE) return out
        if (view is TextView && !view.text.isNullOrBlank()) out.add(view.text.toString())
        if (view is ViewGroup) for (i in 0 until view.childCount) out.addAll(texts(view.getChildAt(i)))
        return out
    }
}
