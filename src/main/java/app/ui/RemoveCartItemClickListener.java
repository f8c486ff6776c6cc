/*
 * Handles the confirming click when a cart item is to be removed. A single copy is removed at
 * once. Several copies open a second dialog that offers removing all of them, reducing by one, or
 * cancelling.
 */
package app.ui;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import de.lordenor.buchfreund.R;
import de.lordenor.buchfreund.ShoppingCartListFragment;
import de.lordenor.buchfreund.model.CartItem;

import kotlin.jvm.internal.Intrinsics;

public final class RemoveCartItemClickListener implements DialogInterface.OnClickListener {
    public final CartItem cartItem;
    public final ShoppingCartListFragment fragment;
    public final ShoppingCartListFragment.CartAdapter adapter;

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        ShoppingCartListFragment listFragment = this.fragment;
        ShoppingCartListFragment.CartAdapter cartAdapter = this.adapter;
        CartItem cartItem = this.cartItem;
        Intrinsics.checkNotNullParameter(cartItem, "$cartItem");
        Intrinsics.checkNotNullParameter(listFragment, "this$0");
        Intrinsics.checkNotNullParameter(cartAdapter, "this$1");
        // Only a quantity of exactly 1 skips the question; for example, quantity 3 shows the
        // dialog.
        if (cartItem.getQuantity() == 1) {
            // The cart id for the direct removal comes from the adapter's cart, and the item id
            // from the item itself.
            ShoppingCartListFragment.removeCartItem(listFragment, cartAdapter.cart.getId(), cartItem.getId());
            return;
        }
        // more than one copy: ask whether to remove all or reduce by one
        AlertDialog.Builder builder = new AlertDialog.Builder(listFragment.requireContext());
        builder.setTitle(R.string.remove_article);
        builder.setMessage(R.string.remove_all_or_one);
        // Both choices receive the same fragment, adapter and item, so they act on the cart this
        // dialog was opened for.
        builder.setPositiveButton(R.string.remove, new CartItemRemoveListener(listFragment, cartAdapter, cartItem));
        builder.setNeutralButton(R.string.reduce_by_one, new BookRequestListener(listFragment, cartItem, cartAdapter));
        // Cancel has no listener, so it only closes the dialog and the item stays in the cart.
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.show();
    }

    public RemoveCartItemClickListener(CartItem cartItem, ShoppingCartListFragment shoppingCartListFragment, ShoppingCartListFragment.CartAdapter cartAdapter) {
        this.cartItem = cartItem;
        this.fragment = shoppingCartListFragment;
        this.adapter = cartAdapter;
    }
}
