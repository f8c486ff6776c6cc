package app.upload;

import androidx.fragment.app.FragmentManager;

import com.google.android.material.appbar.MaterialToolbar;

import appbar.AppBarBinding;
import databinding.FragmentSellerMenuDirectContactsBinding;

/**
 * Runs on every change to the child fragment back stack, so the toolbar follows each push and pop
 * without extra calls.
 */
public final class ToolbarVisibilityListener implements FragmentManager.OnBackStackChangedListener {
    public final DirectContactsHostFragment fragment;

    public ToolbarVisibilityListener(DirectContactsHostFragment directContactsFragment2) {
        this.fragment = directContactsFragment2;
    }

    @Override // androidx.fragment.app.FragmentManager.OnBackStackChangedListener
    public final void onBackStackChanged() {
        DirectContactsHostFragment directContactsFragment2 = this.fragment;
        FragmentSellerMenuDirectContactsBinding directContactsBinding = directContactsFragment2.binding;
        // 8 is View.GONE and 0 is View.VISIBLE, so the hidden toolbar also gives up its layout
        // space.
        MaterialToolbar materialToolbar = (MaterialToolbar) ((AppBarBinding) directContactsBinding.appbar).toolbar;
        // the toolbar is hidden while the child back stack is empty
        materialToolbar.setVisibility(directContactsFragment2.getChildFragmentManager().getBackStackEntryCount() == 0 ? 8 : 0);
    }
}
