/*
 * Holds the six views of one cart row, taken from an item view the caller has already inflated and
 * passed to bind. bind casts that root to ConstraintLayout and fetches every child through
 * require. require stops at the first missing id with a NullPointerException that names it, so a
 * binding is either complete or never created.
 */
package databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.lordenor.buchfreund.R;

/**
 * View binding of a book in the cart (layout item_shopping_cart_cartitem), used by the cart list and the
 * order overview.
 */
public final class ItemShoppingCartCartitemBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout root;

    @NonNull
    public final ImageView imageView;

    @NonNull
    public final TextView textViewTitle;

    @NonNull
    public final TextView textViewOrderNumber;

    @NonNull
    public final TextView textViewAmount;

    @NonNull
    public final TextView textViewPrice;

    /**
     * Private, so bind is the only way to build one and every field comes from a successful
     * lookup.
     */
    private ItemShoppingCartCartitemBinding(@NonNull ConstraintLayout root, @NonNull ImageView imageView,
            @NonNull TextView textViewTitle, @NonNull TextView textViewOrderNumber, @NonNull TextView textViewAmount,
            @NonNull TextView textViewPrice) {
        this.root = root;
        this.imageView = imageView;
        this.textViewTitle = textViewTitle;
        this.textViewOrderNumber = textViewOrderNumber;
        this.textViewAmount = textViewAmount;
        this.textViewPrice = textViewPrice;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    /** Looks up the views of layout item_shopping_cart_cartitem; a missing one is reported by its id name. */
    @NonNull
    public static ItemShoppingCartCartitemBinding bind(@NonNull View view) {
        return new ItemShoppingCartCartitemBinding((ConstraintLayout) view, require(view, R.id.imageView),
                require(view, R.id.textView_title), require(view, R.id.textView_order_number),
                require(view, R.id.textView_amount), require(view, R.id.textView_price));
    }

    @NonNull
    private static <T extends View> T require(@NonNull View view, int id) {
        // findChildViewById searches the root's descendants, not the root itself. T is inferred
        // from the matching constructor parameter, so a view of another type under the right id
        // fails with a ClassCastException in bind.
        T child = ViewBindings.findChildViewById(view, id);
        if (child == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + view.getResources().getResourceName(id));
        }
        return child;
    }
}
