/*
 * Runs when the user confirms a wishlist dialog for a shopping cart item. It either removes the
 * entry at the given position from the first wishlist or adds the cart item's book to it. Without
 * a stored login, the change goes into the locally cached wishlist JSON and the badge and a toast
 * follow at once. With a login, a non-cancelable progress dialog is shown and a server request is
 * queued with a callback that receives the fragment and that dialog.
 */
package app.ui

import android.content.DialogInterface
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.preference.PreferenceManager
import com.google.gson.Gson
import de.lordenor.buchfreund.MainActivity
import de.lordenor.buchfreund.R
import de.lordenor.buchfreund.ShoppingCartListFragment
import de.lordenor.buchfreund.model.CartItem
import de.lordenor.buchfreund.model.Wishlist
import de.lordenor.buchfreund.model.WishlistItem
import de.lordenor.buchfreund.model.WishlistRequest
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale

internal class CartWishlistClickListener(private val remove: Boolean, private val fragment: ShoppingCartListFragment, private val position: Int, private val cartItem: CartItem) :
    DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface?, which: Int) {
        if (remove) {
            // remove
            val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(fragment.requireContext())
            // Both branches index wishlists[0], so at least one wishlist must load, and position
            // must be a valid index into its items.
            val wishlists: ArrayList<Wishlist> = BookResultsFragment.loadWishlists(fragment.requireContext())
            // Only the presence of a stored login token decides between the local path and the
            // server path.
            val userAuth = sharedPreferences.getString("userAuth", null)
            if (userAuth == null) {
                // not logged in: remove locally
                wishlists[0].wishlistItems.removeAt(position)
                // The whole wishlist collection is re-serialized and replaces the stored JSON; the
                // badge is updated only after this save.
                sharedPreferences.edit()
                    .putString("wishlistsJSON", Gson().toJson(wishlists)).apply()
                (fragment.getActivity() as MainActivity).updateWishlistBadge()
                Toast.makeText(fragment.getContext(), R.string.removed_from_wishlist, Toast.LENGTH_SHORT).show()
            } else {
                // logged in
                val builder = AlertDialog.Builder(fragment.requireContext())
                builder.setView(R.layout.dialog_progress)
                // With cancel disabled, back presses and outside taps cannot close it; the dialog
                // is handed to the callback along with the request.
                builder.setCancelable(false)
                val progressDialog = builder.show()
                val wishlistItem: WishlistItem = wishlists[0].wishlistItems[position]
                // The server request identifies the item by book id, data source and the book's
                // seller id.
                val wishlistRequest = WishlistRequest(wishlistItem.bookId, wishlistItem.dataSource, wishlistItem.book.sellerId)
                ApiClient.service.removeFromWishlist(wishlistRequest).enqueue(CartWishlistCallback(fragment, progressDialog))
            }
        } else {
            // add
            val book = cartItem.book
            val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(fragment.requireContext())
            val wishlists: ArrayList<Wishlist> = BookResultsFragment.loadWishlists(fragment.requireContext())
            // Data source 2 identifies books by order number; 1 and any other value use the
            // numeric id as text, so id 42 becomes "42".
            val bookId = when (book.dataSource) {
                1    -> book.id.toString()
                2    -> book.orderNumber
                else -> book.id.toString()
            }
            val userAuth = sharedPreferences.getString("userAuth", null)
            if (userAuth == null) {
                // not logged in: add locally
                val formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault())
                val now = formatter.format(Date())
                val wishlistItem = WishlistItem(book.dataSource, bookId, book, book, book.price, now)
                wishlists[0].wishlistItems.add(wishlistItem)
                sharedPreferences.edit().putString("wishlistsJSON", Gson().toJson(wishlists)).apply()
                (fragment.getActivity() as MainActivity).updateWishlistBadge()
                Toast.makeText(fragment.getContext(), R.string.added_to_wishlist, Toast.LENGTH_SHORT).show()
            } else {
                // logged in
                val builder = AlertDialog.Builder(fragment.requireContext())
                builder.setView(R.layout.dialog_progress)
                builder.setCancelable(false)
                val progressDialog = builder.show()
                val wishlistRequest = WishlistRequest(bookId, book.dataSource, book.sellerId)
                ApiClient.service.addToWishlist(wishlistRequest).enqueue(WishlistCallback(fragment, progressDialog))
            }
        }
    }
}
