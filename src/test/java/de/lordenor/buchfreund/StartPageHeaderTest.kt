/*
 * Checks that the start page header reflects preferences and local files read at launch: the
 * greeting, the account button's colors, the seller-menu button and the pending-upload badge. The
 * activity is launched twice, once as a guest and once after the preferences and a photo file are
 * written, because the header reads them when it is created. greetings() builds the three
 * time-of-day variants, with or without the user's name, so the check holds at any hour.
 */
package de.lordenor.buchfreund

import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.GradientDrawable
import android.view.View
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceManager
import de.lordenor.buchfreund.sellermenu.SellerLoginActivity
import de.lordenor.buchfreund.sellermenu.SellerMenuActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import java.io.File

/** The start page's header: greeting, account button, seller-menu button and the offline badge. */
@RunWith(RobolectricTestRunner::class)
class StartPageHeaderTest {

    private fun startPage(activity: MainActivity) = activity.fragments[app.ui.StartFragment.tag]!!.childFragmentManager
        .findFragmentById(R.id.start) as StartLayoutFragment

    /**
     * The vararg lets the guest call pass no name; only name[0] is used.
     */
    private fun greetings(activity: MainActivity, vararg name: String) =
        if (name.isEmpty()) listOf(R.string.good_morning, R.string.good_afternoon, R.string.good_evening).map { activity.getString(it) }
        else listOf(R.string.good_morning_user, R.string.good_afternoon_user, R.string.good_evening_user).map { activity.getString(it, name[0]) }

    @Test
    fun headerFollowsTheLoginTheSellerAccountAndThePendingUploads() {
        AppTestSupport.startServer()
        val context = RuntimeEnvironment.getApplication()
        val primary = ContextCompat.getColor(context, R.color.colorPrimary)

        // a guest
        var activity = AppTestSupport.launch().get()
        var b = startPage(activity).binding!!
        assertTrue(b.textViewWelcome.text.toString() in greetings(activity))
        // A guest sees a transparent (0) button background with the icon tinted in the primary
        // color. Once logged in, the two colors are swapped.
        assertEquals(0, (b.imageButtonAccount.background as GradientDrawable).color!!.defaultColor)
        assertEquals(PorterDuffColorFilter(primary, PorterDuff.Mode.SRC_ATOP), b.imageButtonAccount.colorFilter)
        assertEquals(View.GONE, b.imageButtonSellerMenu.visibility)
        assertEquals(View.GONE, b.textViewBadge.visibility)

        // logged in with an active seller account, logged in as seller on this device, one photo not yet uploaded
        PreferenceManager.getDefaultSharedPreferences(context).edit()
            .putString("userAuth", StubServer.SEED_TOKEN).putString("username", StubServer.SEED_USER)
            .putString("email", StubServer.SEED_EMAIL).putBoolean("hasActiveSellerAccount", true)
            .putString("sellerId", "101").putString("sellerAPIKey", StubServer.SELLER_KEY).commit()
        // A file under filesDir/<sellerId>/ counts as a photo not yet uploaded. It shows on the
        // header badge and as count 1 on the home tab's navigation badge.
        val photo = File(context.filesDir, "101/LB-1001_1.jpg")
        photo.parentFile!!.mkdirs()
        photo.writeBytes(byteArrayOf(1, 2, 3))
        activity = AppTestSupport.launch().get()
        b = startPage(activity).binding!!
        assertTrue(b.textViewWelcome.text.toString() in greetings(activity, StubServer.SEED_USER))
        assertEquals(primary, (b.imageButtonAccount.background as GradientDrawable).color!!.defaultColor)
        assertEquals(PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP), b.imageButtonAccount.colorFilter)
        assertEquals(View.VISIBLE, b.imageButtonSellerMenu.visibility)
        assertEquals(View.VISIBLE, b.textViewBadge.visibility)
        assertEquals(1, activity.binding.bottomNavigation.getBadge(R.id.action_home)?.number)

        // the seller menu; the photo is uploaded there; back on the start page both badges are gone
        b.imageButtonSellerMenu.performClick()
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(SellerMenuActivity::class.java.name, started.intent.component!!.className)
        // The photo is deleted, as an upload would do, before the result comes back. Even
        // RESULT_CANCELED makes the start page recount and hide both badges.
        assertTrue(photo.delete())
        shadowOf(activity).receiveResult(started.intent, android.app.Activity.RESULT_CANCELED, null)
        AppTestSupport.settle()
        assertEquals(View.GONE, b.textViewBadge.visibility)
        assertNull(activity.binding.bottomNavigation.getBadge(R.id.action_home))

        // without the seller key on this device the button opens the seller login
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove("sellerAPIKey").commit()
        b.imageButtonSellerMenu.performClick()
        assertEquals(SellerLoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertFalse(activity.isFinishing)
    }
}
