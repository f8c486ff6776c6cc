package app.callbacks

import android.database.Cursor
import android.graphics.Bitmap
import android.net.Uri
import android.view.MenuItem
import androidx.activity.result.ActivityResultCallback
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
) : x.a_2, n6.b_2, p4.e_2, ActivityResultCallback<Any?>, n5.g_2.b_2 {
    override fun a(value: Any?): Any? {
        // Rows are grouped by the id in column 0; each id gets one set, so repeated (column 1,
        // column 2) pairs for an id are kept once.
        val target_typed = target as MutableMap<Long, MutableSet<x.b_2>>
        val cursor = value as Cursor
        while (cursor.moveToNext()) {
            val rowId = cursor.getLong(0)
            val contacts = target_typed.getOrPut(rowId) { HashSet() }
            contacts.add(x.b_2(cursor.getString(1), cursor.getString(2)))
        }
        return null
    }

    override fun b(item: MenuItem): Boolean {
        val target_typed = target as SellerMenuActivity
        when (item.itemId) {
            R.id.navigation_uploads -> {
                target_typed.supportFragmentManager.V()
                // Tapping the tab already shown returns false and starts no transaction.
                if (target_typed.activeFragment == target_typed.uploadsFragment) return false
                target_typed.supportFragmentManager.beginTransaction()
                    .p(target_typed.activeFragment)
                    .s(target_typed.uploadsFragment)
                    .d()
                // activeFragment must track the fragment passed to s, because the next tap passes
                // it to p.
                target_typed.activeFragment = target_typed.uploadsFragment
            }
            R.id.navigation_search -> {
                target_typed.supportFragmentManager.V()
                if (target_typed.activeFragment == target_typed.searchFragment) return false
                target_typed.supportFragmentManager.beginTransaction()
                    .p(target_typed.activeFragment)
                    .s(target_typed.searchFragment)
                    .d()
                target_typed.activeFragment = target_typed.searchFragment
            }
            R.id.navigation_direct_contacts -> {
                target_typed.supportFragmentManager.V()
                if (target_typed.activeFragment == target_typed.directContactsFragment) return false
                target_typed.supportFragmentManager.beginTransaction()
                    .p(target_typed.activeFragment)
                    .s(target_typed.directContactsFragment)
                    .d()
                target_typed.activeFragment = target_typed.directContactsFragment
            }
            R.id.navigation_price_suggestions -> {
                target_typed.supportFragmentManager.V()
                if (target_typed.activeFragment == target_typed.priceSuggestionsFragment) return false
                target_typed.supportFragmentManager.beginTransaction()
                    .p(target_typed.activeFragment)
                    .s(target_typed.priceSuggestionsFragment)
                    .d()
                target_typed.activeFragment = target_typed.priceSuggestionsFragment
            }
        }
        return true
    }

    override fun c(handler: n6.a_2) {
        val target_typed = target as k6.a_2
        // The type check, the add to c and the call on b run under one lock on target, so b cannot
        // change between them.
        synchronized(target_typed) {
            if (target_typed.b is n6.c_2) {
                target_typed.c.add(handler)
            }
            target_typed.b.c(handler)
        }
    }

    // kind selects which screen registered this callback
    override fun onActivityResult(value: Any?) {
        when (kind) {
            3 -> {
                val target_typed = target as BookDetailsFragment
                val uri = value as Uri?
                val fragment = target_typed
                if (uri == null) return
                // A null uri, missing context or stream that cannot be opened ends here with
                // nothing written.
                val inputStream = fragment.context?.contentResolver?.openInputStream(uri) ?: return
                val videoFilePath = try {
                    fragment.createVideoFile()?.path
                } catch (e: IOException) {
                    null
                }
                // The stream is copied to the file before saveVideoEntry and uploadVideo, so both
                // see a fully written file.
                if (videoFilePath == null) return
                FileOutputStream(File(videoFilePath)).use { output ->
                    inputStream.use { input ->
                        input.copyTo(output)
                    }
                }
                fragment.saveVideoEntry(videoFilePath)
                fragment.uploadVideo()
            }
            4 -> {
                val target_typed = target as StartLayoutFragment
                val fragment = target_typed
                (fragment.activity as MainActivity).updateHomeBadge()
            }
            else -> {
                // A non-null Bitmap saves the file at videoPath and opens the upload dialog; null
                // deletes that file. videoPath is then always cleared.
                val target_typed = target as DirectContactDetailsFragment
                val videoFile = value as Bitmap?
                val fragment = target_typed
                if (videoFile != null) {
                    val videoPath = fragment.videoPath ?: return
                    fragment.saveVideo(videoPath)
                    fragment.showUploadDialog()
                } else if (fragment.videoPath != null) {
                    File(fragment.videoPath!!).delete()
                }
                fragment.videoPath = null
            }
        }
    }

    /**
     * Nothing is done unless g.b() is true and h.a() is non-null.
     */
    override fun f(value: Any?) {
        val target_typed = target as FirebaseMessaging
        val subscriber = value as m7.i0_2
        if (target_typed.g.b() && subscriber.h.a() != null) {
            // g is read under the subscriber's lock; if it is already set, g(0L) is not called
            // again.
            val syncScheduled = synchronized(subscriber) { subscriber.g }
            if (syncScheduled) {
                return
            }
            subscriber.g(0L)
        }
    }
}
