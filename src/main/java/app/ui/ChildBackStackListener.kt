/*
 * Keeps the uploads host in step with its child back stack by showing or hiding the host toolbar
 * and reloading the uploads list whenever that stack empties.
 */
package app.ui

import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.upload.UploadsHostFragment
import de.lordenor.buchfreund.R
import de.lordenor.buchfreund.sellermenu.UploadsFragment

/**
 * Keeps the uploads tab in step with its child back stack: its toolbar (with the back arrow) shows
 * only while a child, such as an order's media, is stacked over the uploads list, and the list is
 * reloaded when it is shown again. index 1 expects an [UploadsHostFragment]; the cast throws
 * otherwise.
 */
class ChildBackStackListener(
        private val fragment: Fragment,
        private val index: Int
) : FragmentManager.OnBackStackChangedListener {

    override fun onBackStackChanged() {
        when (index) {
            else -> {
                val fr = fragment as UploadsHostFragment
                // Zero entries means the uploads list is on top; any entry means a child sits
                // above it.
                val empty = fr.childFragmentManager.backStackEntryCount == 0
                // When the host has no binding, the safe calls leave the toolbar alone.
                fr.binding?.appbar?.toolbar?.visibility = if (empty) View.GONE else View.VISIBLE
                // The safe cast skips the refresh when seller_uploads holds no UploadsFragment.
                if (empty) {
                    (fr.childFragmentManager.findFragmentById(R.id.seller_uploads) as? UploadsFragment)?.refreshUploads()
                }
            }
        }
    }
}
