/*
 * Checks the about screen reached from the start page: its buttons for the shop's legal pages and
 * its analytics preference. openAbout starts the stub server, launches MainActivity and clicks the
 * start layout's info button. It then reads the intent that click started and builds AboutActivity
 * from that same intent, so the tests run on what the app really sends. Views are found by their
 * shown text through a recursive search over the decor view.
 */
package de.lordenor.buchfreund

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.PreferencesFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AboutTest {

    /**
     * Depth-first search that returns the first TextView, buttons included since Button extends
     * TextView, whose text equals text, or null.
     */
    private fun find(view: View, text: String): View? {
        if (view is TextView && view.text.toString() == text) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), text)?.let { return it }
        return null
    }

    /** The start page's info button opens the about screen. */
    private fun openAbout(): AboutActivity {
        AppTestSupport.startServer()
        val main = AppTestSupport.launch().get()
        // The start layout is nested: StartFragment holds StartLayoutFragment in its R.id.start
        // container.
        val start = (main.supportFragmentManager.findFragmentByTag(app.ui.StartFragment.tag) as app.ui.StartFragment)
            .childFragmentManager.findFragmentById(R.id.start) as StartLayoutFragment
        start.binding!!.imageButtonInfo.performClick()
        // Robolectric records started activities instead of running them, and nextStartedActivity
        // takes the oldest one off that queue.
        val intent: Intent = shadowOf(main).nextStartedActivity
        assertEquals(AboutActivity::class.java.name, intent.component!!.className)
        // setup runs create, start, resume and visible, so the screen is laid out before buttons
        // are searched for.
        val about = Robolectric.buildActivity(AboutActivity::class.java, intent).setup().get()
        AppTestSupport.settle()
        return about
    }

    @Test
    fun aboutScreenOpensTheShopsLegalPages() {
        val about = openAbout()
        val pages = mapOf(
            R.string.terms_and_conditions to "https://www.shop.example/de/service/geschaeftsbedingungen",
            R.string.about_imprint to "https://www.shop.example/de/service/impressum",
            R.string.about_returns to "https://www.shop.example/de/service/rueckgaben",
            R.string.privacy_policy to "https://www.shop.example/de/service/datenschutz")
        // Each click's view intent is taken off the queue, so the next pass reads only its own.
        for ((label, url) in pages) {
            (find(about.window.decorView, about.getString(label)) as Button).performClick()
            val opened = shadowOf(about).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, opened.action)
            assertEquals(url, opened.dataString)
        }
    }

    @Test
    fun aboutScreenHoldsTheAnalyticsSwitchThatTheAppReads() {
        val about = openAbout()
        val prefs = PreferenceManager.getDefaultSharedPreferences(about)
        assertTrue(about.supportFragmentManager.findFragmentById(R.id.about_preferences) is PreferencesFragment)
        val title = find(about.window.decorView, about.getString(R.string.preference_analytics_title))
        assertNotNull(title)
        val list = about.findViewById<RecyclerView>(androidx.preference.R.id.recycler_view)
        // findContainingItemView climbs from the title to its row in the preference list, and that
        // row holds the switch widget.
        val row = list.findContainingItemView(title!!)!!
        val switch = row.findViewById<View>(android.R.id.switch_widget) as android.widget.Checkable
        // With no stored value the switch starts checked, so analytics defaults to on.
        assertTrue(switch.isChecked)

        // Each row click toggles the stored value; the getBoolean defaults are the opposite of the
        // expected value, so each assertion passes only if a value was really written.
        row.performClick()
        AppTestSupport.settle()
        assertFalse(prefs.getBoolean("analytics", true))
        assertFalse(switch.isChecked)
        row.performClick()
        AppTestSupport.settle()
        assertTrue(prefs.getBoolean("analytics", false))
    }
}
