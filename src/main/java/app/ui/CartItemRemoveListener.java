/*
 * Removes one item from a cart when a dialog button is pressed. It passes the fragment, the
 * adapter's cart id and the item id to the static ShoppingCartListFragment.removeCartItem.
 */
package app.ui;

import android.content.DialogInterface;

import de.lordenor.buchfreund.ShoppingCartListFragment;
import de.lordenor.buchfreund.model.CartItem;

public final /* synthetic */ class CartItemRemoveListener implements DialogInterface.OnClickListener {
    public final /* synthetic */ ShoppingCartListFragment fragment;
    public final /* synthetic */ ShoppingCartListFragment.CartAdapter adapter;
    public final /* synthetic */ CartItem cartItem;

    public /* synthetic */ CartItemRemoveListener(ShoppingCartListFragment shoppingCartListFragment, ShoppingCartListFragment.CartAdapter cartAdapter, CartItem cartItem) {
        this.fragment = shoppingCartListFragment;
        this.adapter = cartAdapter;
        this.cartItem = cartItem;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        ShoppingCartListFragment shoppingCartListFragment = this.fragment;
        ShoppingCartListFragment.CartAdapter cartAdapter = this.adapter;
        CartItem cartItem = this.cartItem;
        // The cart id comes from adapter.cart at click time. The item id belongs to the CartItem
        // captured when the listener was created, so both must still describe the same row when
        // the user confirms.
        ShoppingCartListFragment.removeCartItem(shoppingCartListFragment, cartAdapter.cart.getId(), cartItem.getId());
    }
}
