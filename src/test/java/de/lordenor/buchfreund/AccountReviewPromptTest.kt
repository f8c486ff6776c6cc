/*
 * Checks that the in-app review flow starts only from the fourth app start, opens no other
 * activity and leaves the app usable. A given start number is simulated by storing one less as
 * process_completed_count before launch. The main looper is then run over three seconds of virtual
 * time so delayed work gets done. Whether review info was requested is read from whether a
 * matching pending broadcast exists.
 */
package de.lordenor.buchfreund

import android.app.PendingIntent
import android.content.Intent
import android.os.Looper
import androidx.preference.PreferenceManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AccountReviewPromptTest {

    /** The review info FakeReviewManager hands out rests on this (empty) broadcast. */
    private fun reviewInfoRequested(): Boolean = PendingIntent.getBroadcast(RuntimeEnvironment.getApplication(), 0, Intent(),
        PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_IMMUTABLE) != null

    private fun startNumber(n: Int): MainActivity {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
            .putInt("process_completed_count", n - 1).apply()
        val activity = AppTestSupport.launch().get()
        // idleFor advances the paused main looper's clock by three seconds and runs everything due
        // by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        return activity
    }

    @Test
    fun fromTheFourthStartTheReviewFlowRunsWithoutAStoreAndTheAppStaysUsable() {
        AppTestSupport.startServer()
        val third = startNumber(3)
        assertFalse(reviewInfoRequested())
        third.finish()

        val fourth = startNumber(4)
        assertTrue(reviewInfoRequested())
        // no store dialog was started, and the app goes on: the search tab opens
        assertNull(shadowOf(fourth).nextStartedActivity)
        fourth.binding.bottomNavigation.selectedItemId = R.id.action_search
        AppTestSupport.settle()
        assertNotNull(fourth.supportFragmentManager.findFragmentByTag(app.ui.SearchFragment.tag))
        // The count was stored as 3 before the fourth start, and the launch raised it to 4.
        assertEquals(4, PreferenceManager.getDefaultSharedPreferences(fourth).getInt("process_completed_count", 0))
    }
}
