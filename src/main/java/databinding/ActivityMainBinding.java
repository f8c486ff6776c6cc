/*
 * Inflates activity_main and binds its app bar, wrapped in a nested AppBarBinding, and its bottom
 * navigation. The constructor is private, so inflate is the only way in. A missing view fails
 * right at inflation, not at first use.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import appbar.AppBarBinding;
import de.lordenor.buchfreund.R;

/**
 * View binding of MainActivity (layout activity_main): app bar, the tab container frame_main and the
 * bottom navigation.
 */
public final class ActivityMainBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout root;

    @NonNull
    public final AppBarBinding appbar;

    @NonNull
    public final BottomNavigationView bottomNavigation;

    private ActivityMainBinding(@NonNull ConstraintLayout root, @NonNull AppBarBinding appbar,
            @NonNull BottomNavigationView bottomNavigation) {
        this.root = root;
        this.appbar = appbar;
        this.bottomNavigation = bottomNavigation;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
        // The layout is inflated without a parent, so the root's layout parameters are resolved
        // only once it is added to one.
        return bind(inflater.inflate(R.layout.activity_main, null, false));
    }

    /** Looks up the views of layout activity_main; a missing one is reported by its id name. */
    @NonNull
    private static ActivityMainBinding bind(@NonNull View view) {
        // The include's id appbar replaces the included layout's root id, so require returns the
        // AppBarLayout itself, which AppBarBinding.bind then searches for the toolbar. Arguments
        // are evaluated left to right, so a missing appbar is reported before bottom_navigation.
        return new ActivityMainBinding((ConstraintLayout) view, AppBarBinding.bind(require(view, R.id.appbar)),
                require(view, R.id.bottom_navigation));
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
