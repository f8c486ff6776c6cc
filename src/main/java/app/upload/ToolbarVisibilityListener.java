package app.upload;

import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.google.android.material.appbar.MaterialToolbar;

import databinding.FragmentSellerMenuDirectContactsBinding;

/**
 * Runs on every change to the child fragment back stack, so the toolbar follows each push and pop
 * without extra calls.
 */
public final class ToolbarVisibilityListener implements FragmentManager.OnBackStackChangedListener {
    public final DirectContactsHostFragment fragment;

    public ToolbarVisibilityListener(DirectContactsHostFragment hostFragment) {
        this.fragment = hostFragment;
    }

    @Override // androidx.fragment.app.FragmentManager.OnBackStackChangedListener
    public final void onBackStackChanged() {
        DirectContactsHostFragment hostFragment = this.fragment;
        FragmentSellerMenuDirectContactsBinding directContactsBinding = hostFragment.binding;
        // GONE rather than INVISIBLE, so the hidden toolbar also gives up its layout
        // space.
        MaterialToolbar materialToolbar = directContactsBinding.appbar.toolbar;
        // the toolbar is hidden while the child back stack is empty
        materialToolbar.setVisibility(hostFragment.getChildFragmentManager().getBackStackEntryCount() == 0 ? View.GONE : View.VISIBLE);
    }
}
