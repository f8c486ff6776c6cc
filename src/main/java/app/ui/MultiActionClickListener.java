/*
 * A single click listener is reused across three screens. The action number, fixed at
 * construction, picks which fragment the stored reference is cast to and what the click does.
 */
package app.ui;

import android.view.View;

import androidx.fragment.app.Fragment;

import app.upload.SellerSearchHostFragment;
import app.upload.UploadDetailsFragment;
import databinding.RefineSearchBinding;

import kotlin.jvm.internal.Intrinsics;

/**
 * The action number fixes the type this.fragment must have and what the click does: 1 clears the
 * publisher field of RefineSearchFragment, 4 returns the seller search tab to its root, and every
 * other number asks the camera permission for a video of UploadDetailsFragment. A mismatch throws
 * ClassCastException only at click time.
 */
public final class MultiActionClickListener implements View.OnClickListener {
    // selects which fragment's click handler runs
    public final int action;
    public final Fragment fragment;

    public MultiActionClickListener(Fragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.action) {
            case 1:
                RefineSearchFragment refineSearchFragment = (RefineSearchFragment) this.fragment;
                RefineSearchBinding refineSearchBinding = refineSearchFragment.binding;
                // The check throws if the fragment's binding has been released, such as on a click
                // after its view is destroyed.
                Intrinsics.checkNotNull(refineSearchBinding);
                // The Editable is cleared in place, so text watchers on the field see the change.
                refineSearchBinding.publisherEditText.getText().clear();
                return;
            case 4:
                // Toolbar back of the seller search tab: the child stack goes back one step.
                SellerSearchHostFragment searchFragment = (SellerSearchHostFragment) this.fragment;
                // popBackStack runs on the manager's next pass. With an empty child stack it pops
                // nothing.
                searchFragment.getChildFragmentManager().popBackStack();
                return;
            default:
                // Snackbar action of the video item: the outcome arrives in the launcher's own
                // callback, which starts the video capture once the camera is granted.
                UploadDetailsFragment uploadDetailsFragment = (UploadDetailsFragment) this.fragment;
                uploadDetailsFragment.videoPermissionLauncher.launch("android.permission.CAMERA");
                return;
        }
    }
}
