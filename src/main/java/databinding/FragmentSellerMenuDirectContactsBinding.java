/*
 * Inflates the direct contacts tab of the seller menu and exposes its root along with a nested
 * binding for the included app bar. inflate creates the view tree and optionally attaches it. It
 * then passes the tree to the private bind, which finds the app bar container and hands it on to
 * AppBarBinding.bind.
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
 * View binding of the seller menu's direct contacts tab (layout fragment_seller_menu_direct_contacts): its app bar above the
 * child content.
 */
public final class FragmentSellerMenuDirectContactsBinding implements ViewBinding {
    @NonNull
    public final LinearLayout root;

    @NonNull
    public final AppBarBinding appbar;

    private FragmentSellerMenuDirectContactsBinding(@NonNull LinearLayout root, @NonNull AppBarBinding appbar) {
        this.root = root;
        this.appbar = appbar;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static FragmentSellerMenuDirectContactsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The layout is inflated unattached, so the explicit addView below decides attachment.
        // When attachToParent is true, a null parent throws NullPointerException on addView.
        View view = inflater.inflate(R.layout.fragment_seller_menu_direct_contacts, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    /** Looks up the views of layout fragment_seller_menu_direct_contacts; a missing one is reported by its id name. */
    @NonNull
    private static FragmentSellerMenuDirectContactsBinding bind(@NonNull View view) {
        // require runs before AppBarBinding.bind, so a missing appbar id is reported here with its
        // resource name.
        return new FragmentSellerMenuDirectContactsBinding((LinearLayout) view,
                AppBarBinding.bind(require(view, R.id.appbar)));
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
