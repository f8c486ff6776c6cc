/*
 * Builds a seller menu tab from its layout and keeps the root together with a nested binding of
 * the included app bar. Callers only reach it through inflate, which hands the new tree to the
 * private bind. bind resolves the appbar child and wraps it with AppBarBinding.bind.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import appbar.AppBarBinding;
import de.lordenor.buchfreund.R;

/**
 * View binding of the seller menu's price suggestions tab (layout fragment_seller_menu_price_suggestions): its app bar above the
 * child content.
 */
public final class FragmentSellerMenuPriceSuggestionsBinding implements ViewBinding {
    @NonNull
    public final LinearLayout root;

    @NonNull
    public final AppBarBinding appbar;

    private FragmentSellerMenuPriceSuggestionsBinding(@NonNull LinearLayout root, @NonNull AppBarBinding appbar) {
        this.root = root;
        this.appbar = appbar;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static FragmentSellerMenuPriceSuggestionsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Passing parent with attachToRoot false lets the inflated root take layout params suited
        // to that parent without being added to it yet.
        View view = inflater.inflate(R.layout.fragment_seller_menu_price_suggestions, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    /** Looks up the views of layout fragment_seller_menu_price_suggestions; a missing one is reported by its id name. */
    @NonNull
    private static FragmentSellerMenuPriceSuggestionsBinding bind(@NonNull View view) {
        return new FragmentSellerMenuPriceSuggestionsBinding((LinearLayout) view,
                AppBarBinding.bind(require(view, R.id.appbar)));
    }

    /**
     * Returns the first descendant of view with the given id; the root itself is never matched.
     * When none exists, it throws NullPointerException carrying the id's resource name in the form
     * package:id/name.
     */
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
