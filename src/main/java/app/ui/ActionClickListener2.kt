/*
 * Handles clicks for three unrelated screens, picking the branch from the action code given at
 * construction and casting the two untyped arguments to the types that branch expects. Action 0
 * adds a price offer from a list row to the shopping cart. Action 1 removes a cart item. Any other
 * value starts a book search from the start screen's fields. Both cart branches open a progress
 * dialog and hand it to their Retrofit callback, while the search branch navigates through
 * MainActivity.
 */
package app.ui

import android.app.AlertDialog
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.preference.PreferenceManager.getDefaultSharedPreferences
import androidx.recyclerview.widget.RecyclerView
import de.lordenor.buchfreund.MainActivity
import de.lordenor.buchfreund.R
import de.lordenor.buchfreund.ShoppingCartListFragment
import de.lordenor.buchfreund.StartLayoutFragment
import de.lordenor.buchfreund.model.BookRequest
import de.lordenor.buchfreund.model.CartItemRequest
import de.lordenor.buchfreund.model.Search
import de.lordenor.buchfreund.model.seller.UserPriceOffer

// Shared click listener; [action] selects which handler runs and how [first] and [second] are read.
internal class ActionClickListener2 (private val first:Any, private val second:Any, private val action:Int) : View.OnClickListener {

    override fun onClick(view: View) {
        when (action) {
            0 -> {
                // These casts throw ClassCastException if the constructor arguments do not match
                // this action, so action 0 needs the row's ViewHolder first and the fragment
                // second.
                val holder = first as UserPriceSuggestionsFragment.PriceSuggestionAdapter.ViewHolder
                val fragment = second as UserPriceSuggestionsFragment
                // bindingAdapterPosition is NO_POSITION while the row is not bound to the adapter,
                // for example during a removal, so such clicks are ignored rather than indexing
                // priceOffers with -1.
                val position = holder.bindingAdapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    val priceOffer: UserPriceOffer = fragment.priceOffers[position]

                    val dialog = AlertDialog.Builder(fragment.context)
                            .setView(R.layout.dialog_progress)
                            .show()

                    val sharedPreferences = getDefaultSharedPreferences(fragment.requireContext())
                    // When no cart UUID is stored yet this is null, and it is passed unchanged
                    // into the BookRequest.
                    val shoppingCartUUID = sharedPreferences.getString("shoppingCartUUID", null)

                    val bookRequest = BookRequest(shoppingCartUUID, priceOffer.bookId.toString(), priceOffer.dataSource, priceOffer.book.sellerId, priceOffer.id)
                    val call = ApiClient.service.increaseCartItemQuantity(bookRequest)
                    call.enqueue(PriceSuggestionsAddToCartCallback(dialog, sharedPreferences, fragment))
                }
            }
            1 -> {
                // Action 1: first is the fragment and second the adapter whose cart item (the
                // first item of its cart) is removed.
                val fragment = first as ShoppingCartListFragment
                val adapter = second as ShoppingCartListFragment.CartAdapter
                // Only the id of the cart's first item is sent, so the cart must hold at least one
                // item, because first() throws NoSuchElementException on an empty list.
                val id = adapter.cart.items.first().id

                // The dialog is not cancelable, so the user cannot dismiss the progress indicator
                // while the removal request is in flight.
                val dialog = androidx.appcompat.app.AlertDialog.Builder(fragment.requireContext())
                        .setView(R.layout.dialog_progress)
                        .setCancelable(false)
                        .show()

                val call = ApiClient.service.removeCartItem(CartItemRequest(fragment.uuid, adapter.cart.id, id))
                call.enqueue(ShoppingCartCallback(fragment, dialog))
            }
            else -> {
                val fragment = first as StartLayoutFragment
                val view = second as View
                var binding = fragment.binding!!

                // If all four fields are blank after trimming, nothing happens and the keyboard
                // stays open. A single non-blank field, such as only an ISBN, is enough to search.
                if (binding.textViewAuthor.text.trim().isEmpty() && binding.textViewTitle.text.trim().isEmpty() && binding.textViewIsbn.text.trim().isEmpty() && binding.textViewFulltext.text.trim().isEmpty())
                    return

                // The safe cast turns a missing context, as on a detached fragment, into null, so
                // hiding the keyboard is skipped instead of crashing.
                val inputMethodManager = fragment.context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                if (inputMethodManager != null) {
                    inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
                }

                val search = Search(
                        search_term = binding.textViewFulltext.text.toString(),
                        title = binding.textViewTitle.text.toString(),
                        isbn = binding.textViewIsbn.text.toString(),
                        author = binding.textViewAuthor.text.toString()
                )
                // the "new" radio button selects source 2, anything else source 1
                val vendor = if (binding.radioGroup.checkedRadioButtonId == R.id.radioButton_new) 2 else 1
                (fragment.activity as MainActivity).showSearchResults(search, vendor, 0)

            }
        }
    }
}
