/*
 * Checks the daily cart reminder. Launching MainActivity schedules an alarm aimed at
 * ShoppingCartAlarmReceiver, and the test fires that alarm's PendingIntent by hand. The receiver
 * then learns this device's cart count. With an empty cart it posts nothing. With books it posts a
 * notification whose text uses the count and whose intent reopens MainActivity on the cart tab.
 */
package de.lordenor.buchfreund

import android.app.AlarmManager
import android.app.NotificationManager
import android.os.SystemClock
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The daily cart reminder: MainActivity's alarm, ShoppingCartAlarmReceiver and its notification. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2400dp")
class CartReminderTest {

    @Test
    fun aDayAfterTheStartANonEmptyCartIsRemindedAndTheReminderOpensTheCart() = with(CartScreen()) {
        val alarms = shadowOf(activity.getSystemService(AlarmManager::class.java)).scheduledAlarms
        val alarm = alarms.single { shadowOf(it.operation).savedIntent.component?.className == ShoppingCartAlarmReceiver::class.java.name }
        assertEquals(AlarmManager.ELAPSED_REALTIME, alarm.type)
        // INTERVAL_DAY is 86,400,000 ms, so the trigger must fall between 86,340,000 and
        // 86,400,000 ms after now. The 60-second slack covers the time spent in launch.
        assertTrue(alarm.triggerAtTime - SystemClock.elapsedRealtime() in AlarmManager.INTERVAL_DAY - 60_000..AlarmManager.INTERVAL_DAY)
        val notifications = shadowOf(activity.getSystemService(NotificationManager::class.java))

        // an empty cart: no reminder
        alarm.operation!!.send()
        // The result is ignored. The 1.5 s wait only gives the receiver time to act before the
        // test asserts that nothing appeared.
        AppTestSupport.waitUntil(1500) { notifications.allNotifications.isNotEmpty() }
        assertTrue(notifications.allNotifications.isEmpty())

        // two books in the cart: the reminder says so and leads to the cart tab
        put(4, 2)
        // Resetting the stored count to 0 shows that the receiver takes the 2 from the server, not
        // from preferences.
        prefs().edit().putInt("cnt_books", 0).commit()
        alarm.operation!!.send()
        assertTrue(AppTestSupport.waitUntil { notifications.allNotifications.isNotEmpty() })
        assertEquals(2, prefs().getInt("cnt_books", 0))
        val reminder = notifications.allNotifications.single()
        assertEquals(activity.resources.getQuantityString(R.plurals.cart_reminder_text, 2, 2), reminder.extras.getCharSequence("android.text").toString())
        // The notification's saved intent is launched as a new activity to check that it selects
        // the cart tab.
        val opened = AppTestSupport.launch(shadowOf(reminder.contentIntent).savedIntent).get()
        assertEquals(R.id.action_shopping_cart, opened.binding.bottomNavigation.selectedItemId)
    }
}
