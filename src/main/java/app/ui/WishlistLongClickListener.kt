/*
 * Offers to remove a book from the wishlist on long press, asking for confirmation first. The
 * row's position is read at press time and passed to the dialog's listener.
 */
package app.ui

import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import de.lordenor.buchfreund.BooksFragment
import de.lordenor.buchfreund.R

internal class WishlistLongClickListener(private val holder: BooksFragment.BookViewHolder, private val fragment: BooksFragment) : View.OnLongClickListener {
    override fun onLongClick(view: View?): Boolean {
        val position = holder.bindingAdapterPosition
        // NO_POSITION means the row is not bound to a current adapter slot, so returning false
        // leaves the long press unconsumed.
        if (position == RecyclerView.NO_POSITION) return false
        // This throws unless the books fragment sits inside the wishlist's BookResultsFragment.
        val wishlistFragment = fragment.parentFragment as BookResultsFragment
        val builder = AlertDialog.Builder(wishlistFragment.requireContext())
        builder.setTitle(R.string.remove_from_wishlist)
        builder.setMessage(R.string.are_you_sure)
        builder.setPositiveButton(R.string.remove, PositionDialogListener(wishlistFragment, position))
        builder.setNegativeButton(android.R.string.cancel, null)
        builder.show()
        return true
    }
}
