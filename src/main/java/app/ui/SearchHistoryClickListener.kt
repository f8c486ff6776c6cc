/*
 * Opens search results for a tapped entry in the start screen's recent-searches list, using the
 * holder's adapter position to pick the entry and passing its search and data source to the
 * hosting activity.
 */
package app.ui

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import de.lordenor.buchfreund.MainActivity
import de.lordenor.buchfreund.StartLayoutFragment
import de.lordenor.buchfreund.model.SearchHistory

class SearchHistoryClickListener(private val holder: StartLayoutFragment.LastSearchedAdapter.LastSearchedViewHolder, private val group: StartLayoutFragment.LastSearchedAdapter, private val fragment: StartLayoutFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        val pos = holder.bindingAdapterPosition
        // The position is read at click time, and NO_POSITION means the holder is no longer bound
        // to an item, so the click is ignored.
        if (pos != RecyclerView.NO_POSITION) {
            val searchHistory = group.lastSearchedHistory[pos] as SearchHistory
            (fragment.context as MainActivity).showSearchResults(searchHistory.toSearch(), searchHistory.dataSource, 0)
        }
    }
}
