/*
 * Asks the server to lower the quantity of one cart item when a dialog button is pressed. It
 * builds a BookRequest from the fragment's UUID, the item's book id and the adapter's current
 * cart. It then enqueues decreaseCartItemQuantity with a ShoppingCartCallback bound to the
 * fragment.
 */
package app.ui;

import android.content.DialogInterface;

import de.lordenor.buchfreund.ShoppingCartListFragment;
import de.lordenor.buchfreund.model.BookRequest;
import de.lordenor.buchfreund.model.Cart;
import de.lordenor.buchfreund.model.CartItem;

public final /* synthetic */ class BookRequestListener implements DialogInterface.OnClickListener {
    public final /* synthetic */ ShoppingCartListFragment fragment;
    public final /* synthetic */ CartItem cartItem;
    public final /* synthetic */ ShoppingCartListFragment.CartAdapter adapter;

    public /* synthetic */ BookRequestListener(ShoppingCartListFragment shoppingCartListFragment, CartItem cartItem, ShoppingCartListFragment.CartAdapter cartAdapter) {
        this.fragment = shoppingCartListFragment;
        this.cartItem = cartItem;
        this.adapter = cartAdapter;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        ShoppingCartListFragment shoppingCartListFragment = this.fragment;
        CartItem cartItem = this.cartItem;
        ShoppingCartListFragment.CartAdapter cartAdapter = this.adapter;
        // The cart is read from the adapter when the button is clicked, not when the listener was
        // built. The data source and seller id therefore come from whatever cart the adapter holds
        // at that moment.
        Cart cart = cartAdapter.cart;
        // Built from the cart UUID, book id, the cart's data source and seller id. The last
        // argument stays null.
        BookRequest bookRequest = new BookRequest(shoppingCartListFragment.getUuid(), cartItem.getBookId(), cart.getDataSource(), cart.getSellerId(), null);
        // The call runs asynchronously. Only the fragment is handed to the callback, and no
        // progress dialog is shown on this path.
        ApiClient.INSTANCE.getService().decreaseCartItemQuantity(bookRequest).enqueue(new ShoppingCartCallback(shoppingCartListFragment));
    }
}
