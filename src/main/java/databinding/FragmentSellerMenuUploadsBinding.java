/*
 * Inflates the uploads tab of the seller menu and exposes its LinearLayout root and the nested
 * binding of its app bar. The only entry point is inflate. It creates the tree and passes it to
 * the private bind, which locates the appbar child by id and lets AppBarBinding.bind resolve the
 * views inside it.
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
 * View binding of the seller menu's uploads tab (layout fragment_seller_menu_uploads): its app bar above the
 * child content.
 */
public final class FragmentSellerMenuUploadsBinding implements ViewBinding {
    @NonNull
    public final LinearLayout root;

    @NonNull
    public final AppBarBinding appbar;

    private FragmentSellerMenuUploadsBinding(@NonNull LinearLayout root, @NonNull AppBarBinding appbar) {
        this.root = root;
        this.appbar = appbar;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static FragmentSellerMenuUploadsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // When attachToParent is true, parent must not be null, since addView is called on it.
        // With false, a null parent is accepted and the root is returned detached.
        View view = inflater.inflate(R.layout.fragment_seller_menu_uploads, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    /** Looks up the views of layout fragment_seller_menu_uploads; a missing one is reported by its id name. */
    @NonNull
    private static FragmentSellerMenuUploadsBinding bind(@NonNull View view) {
        // Both the root cast and the appbar lookup must succeed before AppBarBinding.bind is
        // reached. Either failure throws here.
        return new FragmentSellerMenuUploadsBinding((LinearLayout) view,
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
