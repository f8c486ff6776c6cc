/*
 * Gives typed access to the cart list screen: its FrameLayout root, the refresh container, the
 * list and the empty-state layout. inflate builds the tree, attaches it only when asked, and
 * passes it to the private bind. bind resolves the three children through require and stores them
 * via the private constructor. No field is ever reassigned, so the binding mirrors exactly the
 * tree it was built from.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.lordenor.buchfreund.R;

/**
 * View binding of the cart list (layout fragment_shopping_cart_list): the carts per seller under a
 * swipe-to-refresh, and the note shown while the cart is empty.
 */
public final class FragmentShoppingCartListBinding implements ViewBinding {
    @NonNull
    public final FrameLayout root;

    @NonNull
    public final SwipeRefreshLayout swipeRefresh;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final LinearLayout layoutEmpty;

    private FragmentShoppingCartListBinding(@NonNull FrameLayout root, @NonNull SwipeRefreshLayout swipeRefresh,
            @NonNull RecyclerView recyclerView, @NonNull LinearLayout layoutEmpty) {
        this.root = root;
        this.swipeRefresh = swipeRefresh;
        this.recyclerView = recyclerView;
        this.layoutEmpty = layoutEmpty;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return root;
    }

    @NonNull
    public static FragmentShoppingCartListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot is always false here, so the view is never added twice. When attachToParent
        // is true, the addView below does the single attach and requires a non-null parent.
        View view = inflater.inflate(R.layout.fragment_shopping_cart_list, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    /** Looks up the views of layout fragment_shopping_cart_list; a missing one is reported by its id name. */
    @NonNull
    private static FragmentShoppingCartListBinding bind(@NonNull View view) {
        // All three children are searched from the root, not from one another, so their nesting
        // inside the layout does not matter. A root of another type than FrameLayout fails the
        // cast first.
        return new FragmentShoppingCartListBinding((FrameLayout) view, require(view, R.id.swipe_refresh),
                require(view, R.id.recyclerView), require(view, R.id.layout_empty));
    }

    @NonNull
    private static <T extends View> T require(@NonNull View view, int id) {
        T child = ViewBindings.findChildViewById(view, id);
        if (child == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + view.getResources().getResourceName(id));
        }
        return child;
    }
}
