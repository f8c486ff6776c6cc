/*
 * Handles clicks in the last-searched section of the start screen, using the fragment's binding,
 * handler and pending flag. Clearing in mode 0 takes two taps. The first tap relabels the clear
 * button, widens it to 64 dp and schedules the fragment's reset task three seconds later. A tap
 * while armed deletes the lastSearched file, reloads the adapter from disk and refreshes the clear
 * button.
 */
package app.ui

import android.util.TypedValue
import android.view.View
import de.lordenor.buchfreund.R
import de.lordenor.buchfreund.StartLayoutFragment
import java.io.File

/** Mode 0 clears the last searched list (the first click only arms the clear button),
 *  any other mode clears the additional search input. */
class LastSearchedClickListener(
    private val fragment: StartLayoutFragment,
    private val mode: Int,
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (mode) {
            0 -> {
                if (fragment.lastSearchedPending) {
                    File(fragment.context?.filesDir, "lastSearched").delete()
                    (fragment.binding!!.recyclerviewLastSearched.adapter as StartLayoutFragment.LastSearchedAdapter).reloadFromDisk()

                    fragment.updateLastSearchedClear()
                }
                else {
                    fragment.binding!!.buttonClearLastSearched.setText(R.string.clear)
                    fragment.binding!!.buttonClearLastSearched.layoutParams.width =
                        TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            64f,
                            fragment.resources.displayMetrics
                        ).toInt()
                    fragment.binding!!.buttonClearLastSearched.requestLayout()

                    fragment.mainHandler.postDelayed(fragment.lastSearchedResetTask, 3000)
                }

                // This flips after both branches, so each mode-0 tap alternates between arming and
                // confirming.
                fragment.lastSearchedPending = !fragment.lastSearchedPending
            }

            else -> {
                fragment.binding!!.textViewIsbn.text.clear()
            }
        }
    }
}
