/*
 * Turns one catalog entry of the seller page into tappable text. A tap asks the hosting
 * MainActivity for results limited to that catalog and the shown seller, starting at page 1.
 */
package app.ui

import android.text.style.ClickableSpan
import android.view.View
import de.lordenor.buchfreund.MainActivity
import de.lordenor.buchfreund.model.Catalog
import de.lordenor.buchfreund.model.Search

class SellerCategorySpan(private val catalog: Catalog, private val fragment: SellerFragment) : ClickableSpan() {

    override fun onClick(widget: View) {
        val search = Search(category = catalog.id, seller_id = fragment.seller.id)
        (fragment.activity as MainActivity).showSearchResults(search, 1, fragment.sourceIndex)
    }
}
