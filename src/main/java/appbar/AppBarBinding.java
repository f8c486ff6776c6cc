/*
 * Keeps direct references to the app bar's root and its toolbar, found once in bind, so callers
 * reach them without further lookups.
 */
package appbar;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;

import de.lordenor.buchfreund.R;

/**
 * View binding of the app bar (layout app_bar), included with the id appbar by activity_main,
 * activity_seller_menu and the seller menu tab layouts.
 */
public final class AppBarBinding implements ViewBinding {
    @NonNull
    public final AppBarLayout root;

    @NonNull
    public final MaterialToolbar toolbar;

    private AppBarBinding(@NonNull AppBarLayout root, @NonNull MaterialToolbar toolbar) {
        this.root = root;
        this.toolbar = toolbar;
    }

    @Override
    @NonNull
    public AppBarLayout getRoot() {
        return root;
    }

    /** Looks up the views of layout app_bar; a missing one is reported by its id name. */
    @NonNull
    public static AppBarBinding bind(@NonNull View view) {
        // The view passed in must itself be the AppBarLayout, or the cast throws
        // ClassCastException. The toolbar is looked up by the id toolbar_main, not toolbar.
        return new AppBarBinding((AppBarLayout) view, require(view, R.id.toolbar_main));
    }

    @NonNull
    private static <T extends View> T require(@NonNull View view, int id) {
        // findChildViewById searches the view's descendants. A missing id throws
        // NullPointerException with the id's full resource name instead of returning null.
        T child = ViewBindings.findChildViewById(view, id);
        if (child == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + view.getResources().getResourceName(id));
        }
        return child;
    }
}
