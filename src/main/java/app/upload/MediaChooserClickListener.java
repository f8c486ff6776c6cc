/*
 * Passes the chosen media source on to the launchers of DirectContactDetailsFragment. For both
 * camera entries it checks the camera permission first. If granted, the camera opens; in the
 * rationale case an indefinite snackbar explains why the permission is needed; otherwise the
 * matching permission launcher starts. For the photo camera, the snackbar's OK action requests the
 * permission again through ActionClickListener.
 */
package app.upload;

import android.content.DialogInterface;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

import app.databinding.AnswerFormBinding;
import app.ui.DispatchClickListener;

import de.lordenor.buchfreund.R;

import kotlin.jvm.internal.Intrinsics;

/**
 * Handles the media source list: 0 photo camera, 1 gallery image (then cropped), 2 video camera, 3
 * gallery video. Other indexes do nothing.
 */
public final class MediaChooserClickListener implements DialogInterface.OnClickListener {
    public final DirectContactDetailsFragment fragment;

    public MediaChooserClickListener(DirectContactDetailsFragment fragment) {
        this.fragment = fragment;
    }

    public final void onClick(DialogInterface dialogInterface, int which) {
        DirectContactDetailsFragment fragment = this.fragment;
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        // The nested checks unwrap from the outside in: index 0 is handled in the outermost else,
        // then 1, then 2 and 3.
        if (which != 0) {
            if (which != 1) {
                if (which != 2) {
                    if (which == 3) {
                        // The video MIME pattern limits the picker to videos.
                        fragment.galleryVideoLauncher.launch("video/*");
                    }
                } else if (ContextCompat.checkSelfPermission(fragment.requireContext(), "android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED) {
                    DirectContactDetailsFragment.Factory factory = DirectContactDetailsFragment.factory;
                    fragment.launchVideoCamera();
                } else if (fragment.shouldShowRequestPermissionRationale("android.permission.CAMERA")) {
                    AnswerFormBinding binding = fragment.getBinding();
                    Intrinsics.checkNotNull(binding);
                    Snackbar snackbar = Snackbar.make(binding.root, R.string.camera_access_required, Snackbar.LENGTH_INDEFINITE);
                    snackbar.setAction(android.R.string.ok, new DispatchClickListener(fragment, 10));
                    snackbar.show();
                } else {
                    fragment.videoPermissionLauncher.launch("android.permission.CAMERA");
                }
            } else {
                // The image MIME pattern limits the picker to images.
                fragment.galleryPhotoLauncher.launch("image/*");
            }
        } else if (ContextCompat.checkSelfPermission(fragment.requireContext(), "android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED) {
            DirectContactDetailsFragment.Factory factory = DirectContactDetailsFragment.factory;
            fragment.launchPhotoCamera();
        } else if (fragment.shouldShowRequestPermissionRationale("android.permission.CAMERA")) {
            AnswerFormBinding binding = fragment.getBinding();
            Intrinsics.checkNotNull(binding);
            // The snackbar stays until its action is used or it is dismissed.
            Snackbar snackbar = Snackbar.make(binding.root, R.string.camera_access_required, Snackbar.LENGTH_INDEFINITE);
            // Code 1 is not 0, so ActionClickListener takes its default branch and requests the
            // camera permission when OK is tapped.
            snackbar.setAction(android.R.string.ok, new ActionClickListener(fragment, 1));
            snackbar.show();
        } else {
            // Covers the first request and a permanent denial; the system decides whether a prompt
            // appears, and the launcher's callback gets the result.
            fragment.photoPermissionLauncher.launch("android.permission.CAMERA");
        }
    }
}
