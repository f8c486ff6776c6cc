package app.ui

import androidx.appcompat.app.AlertDialog
import de.lordenor.buchfreund.R
import de.lordenor.buchfreund.ShoppingCartListFragment
import de.lordenor.buchfreund.model.WishlistResponse
import retrofit2.Callback

/**
 * Handles the reply to removing a cart item's book from the wishlist: the reply handling of
 * WishlistCallback, with its own toast.
 */
class CartWishlistCallback(fragment: ShoppingCartListFragment, dialog: AlertDialog) :
    Callback<WishlistResponse> by WishlistCallback(fragment, dialog, R.string.removed_from_wishlist)
