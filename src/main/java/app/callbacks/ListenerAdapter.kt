/*
 * Adapts one class to five callback interfaces, so one instance can be handed to a cursor query, a
 * bottom navigation bar, the crash reporter's breadcrumb hooks, an activity result launcher or a
 * messaging success listener. The constructor takes an untyped target and an integer kind. Each
 * callback casts target to the one type it needs, so an instance must be built with the object its
 * callback expects, or a ClassCastException is thrown. Only onActivityResult reads kind, to choose
 * which screen's result logic runs.
 */
package app.callbacks

import android.database.Cursor
import android.graphics.Bitmap
import android.net.Uri
import android.view.MenuItem
import androidx.activity.result.ActivityResultCallback
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.material.navigation.NavigationBarView
import com.google.firebase.crashlytics.internal.breadcrumbs.BreadcrumbHandler
import com.google.firebase.crashlytics.internal.breadcrumbs.BreadcrumbSource
import com.google.firebase.crashlytics.internal.breadcrumbs.DisabledBreadcrumbSource
import com.google.firebase.messaging.FirebaseMessaging
import de.lordenor.buchfreund.BookDetailsFragment
import de.lordenor.buchfreund.MainActivity
import de.lordenor.buchfreund.R
import de.lordenor.buchfreund.StartLayoutFragment
import de.lordenor.buchfreund.sellermenu.SellerMenuActivity
import app.upload.DirectContactDetailsFragment
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class ListenerAdapter(
    private val target: Any,
    private val kind: Int
) : x.a_2<Any?, Any?>, BreadcrumbSource, OnSuccessListener<Any?>, ActivityResultCallback<Any?>, NavigationBarView.OnItemSelectedListener {
    /**
     * Reads the cursor from its current position to the end, keying by column 0 and building an
     * entry from columns 1 and 2; it always returns null and leaves the cursor open.
     */
    override fun a(value: Any?): Any? {
        val target_typed = target as MutableMap<Long, MutableSet<x.b_2>>
        val cursor = value as Cursor
        while (cursor.moveToNext()) {
            val rowId = cursor.getLong(0)
            // getOrPut creates the set only on the first row with a given id, so rows (7, a, b)
            // and (7, c, d) both land in the set under key 7.
            val contacts = target_typed.getOrPut(rowId) { HashSet() }
            contacts.add(x.b_2(cursor.getString(1), cursor.getString(2)))
        }
        return null
    }

    /**
     * Returns false when the tapped item's fragment is already active and true otherwise,
     * including for item ids not listed here.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        val target_typed = target as SellerMenuActivity
        when (item.itemId) {
            R.id.navigation_uploads -> {
                // Commits run asynchronously, so flushing them first makes sure activeFragment
                // matches what is really shown before it is compared and hidden.
                target_typed.supportFragmentManager.executePendingTransactions()
                // Tapping the tab that is already visible starts no transaction and leaves
                // activeFragment unchanged.
                if (target_typed.activeFragment == target_typed.uploadsFragment) return false
                target_typed.supportFragmentManager.beginTransaction()
                    .hide(target_typed.activeFragment)
                    .show(target_typed.uploadsFragment)
                    .commit()
                // activeFragment must track the fragment passed to show, because the next tap passes
                // it to hide.
                target_typed.activeFragment = target_typed.uploadsFragment
            }
            R.id.navigation_search -> {
                target_typed.supportFragmentManager.executePendingTransactions()
                if (target_typed.activeFragment == target_typed.searchFragment) return false
                target_typed.supportFragmentManager.beginTransaction()
                    .hide(target_typed.activeFragment)
                    .show(target_typed.searchFragment)
                    .commit()
                target_typed.activeFragment = target_typed.searchFragment
            }
            R.id.navigation_direct_contacts -> {
                target_typed.supportFragmentManager.executePendingTransactions()
                if (target_typed.activeFragment == target_typed.directContactsFragment) return false
                target_typed.supportFragmentManager.beginTransaction()
                    .hide(target_typed.activeFragment)
                    .show(target_typed.directContactsFragment)
                    .commit()
                target_typed.activeFragment = target_typed.directContactsFragment
            }
            R.id.navigation_price_suggestions -> {
                target_typed.supportFragmentManager.executePendingTransactions()
                if (target_typed.activeFragment == target_typed.priceSuggestionsFragment) return false
                target_typed.supportFragmentManager.beginTransaction()
                    .hide(target_typed.activeFragment)
                    .show(target_typed.priceSuggestionsFragment)
                    .commit()
                target_typed.activeFragment = target_typed.priceSuggestionsFragment
            }
        }
        return true
    }

    override fun registerBreadcrumbHandler(handler: BreadcrumbHandler?) {
        val target_typed = target as k6.a_2
        // Locking on the target makes the check on b and both registrations one step for any other
        // code that also synchronizes on it.
        synchronized(target_typed) {
            // Only while b is a DisabledBreadcrumbSource is the handler also kept in c; b receives
            // the handler in every case.
            if (target_typed.b is DisabledBreadcrumbSource) {
                target_typed.c.add(handler)
            }
            target_typed.b.registerBreadcrumbHandler(handler)
        }
    }

    // kind selects which screen registered this callback
    override fun onActivityResult(value: Any?) {
        // 3 is the book details video import, 4 the start screen and any other value the direct
        // contact video result.
        when (kind) {
            3 -> {
                val fragment = target as BookDetailsFragment
                val uri = value as Uri?
                if (uri == null) return
                // The callback ends with no effect when the fragment has no context or the
                // resolver gives no stream.
                val inputStream = fragment.context?.contentResolver?.openInputStream(uri) ?: return
                // An IOException from createVideoFile is treated the same as a null file: the path
                // becomes null.
                val videoFilePath = try {
                    fragment.createVideoFile()?.path
                } catch (e: IOException) {
                    null
                }
                if (videoFilePath == null) {
                    // The stream has to be closed here, because the use blocks below, which would
                    // close it, are skipped.
                    inputStream.close()
                    return
                }
                // use closes both streams, and the copy finishes before saveVideoEntry and
                // uploadVideo see the file.
                FileOutputStream(File(videoFilePath)).use { output ->
                    inputStream.use { input ->
                        input.copyTo(output)
                    }
                }
                fragment.saveVideoEntry(videoFilePath)
                fragment.uploadVideo()
            }
            4 -> {
                // The value is ignored, and the fragment's activity must be a MainActivity.
                val fragment = target as StartLayoutFragment
                (fragment.activity as MainActivity).updateHomeBadge()
            }
            else -> {
                val fragment = target as DirectContactDetailsFragment
                val videoFile = value as Bitmap?
                if (videoFile != null) {
                    val videoPath = fragment.videoPath ?: return
                    fragment.saveVideo(videoPath)
                    fragment.showUploadDialog()
                } else if (fragment.videoPath != null) {
                    File(fragment.videoPath!!).delete()
                }
                // Every path in this branch ends with videoPath null, because the early return
                // only happens when it is already null.
                fragment.videoPath = null
            }
        }
    }

    /**
     * Nothing is done unless auto-init is enabled and h.a() is non-null.
     */
    override fun onSuccess(value: Any?) {
        val target_typed = target as FirebaseMessaging
        val subscriber = value as m7.i0_2
        if (target_typed.isAutoInitEnabled && subscriber.h.a() != null) {
            // The flag is read while holding the subscriber's monitor; when it is true, g(0L) is
            // not called.
            val syncScheduled = synchronized(subscriber) { subscriber.g }
            if (syncScheduled) {
                return
            }
            subscriber.g(0L)
        }
    }
}
