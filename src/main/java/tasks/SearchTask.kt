/*
 * Any other type does nothing. As a Runnable it defers showSearchResults until the thread it was
 * posted to runs it, using the search captured when the task was built.
 */
package tasks

import de.lordenor.buchfreund.MainActivity
import de.lordenor.buchfreund.model.Search

/**
 * Runs a search posted by MainActivity; type 1 shows the results of a portal-order link
 * (antiquarian books, data source 1) on the search tab.
 */
class SearchTask(private val activity: MainActivity, private val search: Search, private val type: Int) : Runnable {

    override fun run() {
        when (type) {
            1 -> activity.showSearchResults(search, 1, 0)
        }
    }
}
