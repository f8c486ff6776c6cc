/*
 * A pure holder: nothing is inflated or looked up here, and the constructor does not check its
 * arguments, so the caller must pass every view.
 */
package databinding;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import appbar.AppBarBinding;

/**
 * View binding of SellerMenuActivity (layout activity_seller_menu): app bar, the tab
 * container frame_main and the bottom navigation nav_view. The activity looks the views up itself.
 */
public final class ActivitySellerMenuBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout root;

    @NonNull
    public final AppBarBinding appBar;

    @NonNull
    public final BottomNavigationView navView;

    public ActivitySellerMenuBinding(@NonNull ConstraintLayout root, @NonNull AppBarBinding appBar,
            @NonNull BottomNavigationView navView) {
        this.root = root;
        this.appBar = appBar;
        this.navView = navView;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }
}
