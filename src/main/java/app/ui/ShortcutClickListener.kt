/*
 * Dispatches a click to one of two shortcuts chosen by kind, casting owner and argument to types
 * that depend on it. Kind 0 opens search results for a cart's seller, and any other kind loads a
 * favorite seller from the start screen.
 */
package app.ui

import android.view.View
import de.lordenor.buchfreund.MainActivity
import de.lordenor.buchfreund.ShoppingCartListFragment
import de.lordenor.buchfreund.StartLayoutFragment
import de.lordenor.buchfreund.model.Search

internal class ShortcutClickListener(private val owner: Any, private val argument: Any, private val kind: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        // If kind does not match the runtime types of owner or argument, the casts throw
        // ClassCastException.
        when (kind) {
            0 -> {
                val cartAdapter = owner as ShoppingCartListFragment.CartAdapter
                val fragment = argument as ShoppingCartListFragment
                val search = Search(seller_id = cartAdapter.cart.sellerId)
                (fragment.getActivity() as MainActivity).showSearchResults(search, cartAdapter.cart.dataSource, 4)
            }
            else -> { // favorite seller
                val fragment = owner as StartLayoutFragment
                val sellerFavorite = argument as StartLayoutFragment.SellerSection
                StartLayoutFragment.loadSellerWithDialog(fragment, sellerFavorite.index)
            }
        }
    }
}
