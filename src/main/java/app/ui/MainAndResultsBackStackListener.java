/*
 * One back stack listener serves both the main activity and the search results screen. Kind 0 ties
 * the action bar's visibility and up arrow to whether the activity's back stack has entries. Other
 * kinds refresh the results screen's titles, and reset its menu, whenever its child stack changes.
 * SearchResultsFragment registers itself with kind 1 on its child manager.
 */
package app.ui;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.upload.SellerSearchHostFragment;

import de.lordenor.buchfreund.MainActivity;
import de.lordenor.buchfreund.R;

import kotlin.jvm.internal.Intrinsics;

/**
 * Kind 0 expects a MainActivity target and any other kind a SearchResultsFragment. A target of the
 * wrong type throws ClassCastException.
 */
public final class MainAndResultsBackStackListener implements FragmentManager.OnBackStackChangedListener {

    /**
     * Fixed in the constructor, this value decides how target is cast in onBackStackChanged.
     */
    public final int kind;

    public final Object target;

    public MainAndResultsBackStackListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override // androidx.fragment.app.FragmentManager.OnBackStackChangedListener
    public final void onBackStackChanged() {
        switch (this.kind) {
            case 0:
                MainActivity mainActivity = (MainActivity) this.target;
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                // The action bar gets the negated flag, and the flag picks which method runs next.
                // A missing action bar is skipped.
                boolean backStackEmpty = mainActivity.getSupportFragmentManager().getBackStackEntryCount() == 0;
                // An empty stack hides the bar and drops the up arrow. For example, one pushed
                // screen gives a count of 1, so the bar shows with the arrow.
                ActionBar supportActionBar = mainActivity.getSupportActionBar();
                if (supportActionBar != null) {
                    supportActionBar.setDisplayHomeAsUpEnabled(!backStackEmpty);
                }
                ActionBar supportActionBar2 = mainActivity.getSupportActionBar();
                if (backStackEmpty) {
                    if (supportActionBar2 != null) {
                        supportActionBar2.hide();
                        return;
                    }
                    return;
                } else {
                    if (supportActionBar2 != null) {
                        supportActionBar2.show();
                        return;
                    }
                    return;
                }
            default:
                // The title comes from actionBarTitle, which follows the child now in
                // fragment_container and can be null.
                SearchResultsFragment searchResultsFragment = (SearchResultsFragment) this.target;
                Intrinsics.checkNotNullParameter(searchResultsFragment, "this$0");
                FragmentActivity activity = searchResultsFragment.getActivity();
                Toolbar toolbar = null;
                // If the fragment is detached or not hosted by MainActivity, the action bar title
                // is left unchanged.
                MainActivity mainActivity2 = activity instanceof MainActivity ? (MainActivity) activity : null;
                ActionBar supportActionBar3 = mainActivity2 != null ? mainActivity2.getSupportActionBar() : null;
                if (supportActionBar3 != null) {
                    // This sets the activity's own bar. The toolbar of a seller search host below
                    // gets the same title.
                    supportActionBar3.setTitle(searchResultsFragment.getActionBarTitle());
                }
                // The title is also set on toolbar_main in a parent SellerSearchHostFragment. This is
                // skipped when the parent has another type or has no view yet.
                Fragment parentFragment = searchResultsFragment.getParentFragment();
                SellerSearchHostFragment searchFragment = parentFragment instanceof SellerSearchHostFragment ? (SellerSearchHostFragment) parentFragment : null;
                if (searchFragment != null) {
                    View view = searchFragment.getView();
                    if (view != null) {
                        // The cast throws if the view found as toolbar_main is not a Toolbar.
                        toolbar = (Toolbar) view.findViewById(R.id.toolbar_main);
                    }
                }
                if (toolbar != null) {
                    toolbar.setTitle(searchResultsFragment.getActionBarTitle());
                }
                // When the child manager reports 0, lastSelectedPosition goes back to -1 and the
                // options menu is rebuilt.
                if (searchResultsFragment.getChildFragmentManager().getBackStackEntryCount() == 0) {
                    // Back at the list no book is selected, so the rebuilt menu drops the share
                    // and wishlist items. Unless BOOKS_JSON was given, filter/sort appears again.
                    searchResultsFragment.setLastSelectedPosition(-1);
                    Activity activity2 = searchResultsFragment.getActivity();
                    if (activity2 != null) {
                        activity2.invalidateOptionsMenu();
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
