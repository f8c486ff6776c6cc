package app.ui

import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import de.lordenor.buchfreund.BooksFragment
import de.lordenor.buchfreund.R

internal class WishlistLongClickListener(private val holder: BooksFragment.BookViewHolder, private val fragment: BooksFragment) : View.OnLongClickListener {
    override fun onLongClick(view: View?): Boolean {
        val position = holder.e()
        // NO_POSITION means the holder no longer maps to an item. Returning false leaves the long
        // press unconsumed.
        if (position == RecyclerView.NO_POSITION) return false
        // This throws unless the books fragment sits inside a WishlistFragment.
        val wishlistFragment = fragment.parentFragment as WishlistFragment
        val builder = AlertDialog.Builder(wishlistFragment.requireContext())
        builder.e(R.string.remove_from_wishlist)
        builder.b(R.string.are_you_sure)
        builder.d(R.string.remove, PositionDialogListener(wishlistFragment, position))
        builder.c(android.R.string.cancel, null)
        builder.g()
        return true
    }
}
