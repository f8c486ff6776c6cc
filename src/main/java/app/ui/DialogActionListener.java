/*
 * Handles choices from two different dialogs, told apart by the kind passed at construction, with
 * the target object cast to match. Kind 0 expects a MainActivity and opens the system notification
 * settings screen for this app. Any other kind expects an UploadDetailsFragment and maps the
 * tapped item index to an action: 0 takes a photo, 1 picks an image, 2 records a video, 3 picks a
 * video. Both camera actions first check the permission, then either start capture, show a
 * rationale snackbar or request access.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

import app.databinding.UploadLayoutBinding;
import app.upload.UploadDetailsFragment;

import de.lordenor.buchfreund.MainActivity;
import de.lordenor.buchfreund.R;

import kotlin.jvm.internal.Intrinsics;

public final class DialogActionListener implements DialogInterface.OnClickListener {

    /**
     * Selects the branch in onClick and also fixes what type target must have; a mismatch fails
     * with a ClassCastException at the cast.
     */
    public final int kind;

    public final Object target;

    public DialogActionListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        Intent intent;
        switch (this.kind) {
            case 0:
                final MainActivity mainActivity = (MainActivity) this.target;
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                // From API level 26 the settings screen takes the package through the platform
                // extra key; below that the package name and uid are sent under other extra keys.
                if (Build.VERSION.SDK_INT >= 26) {
                    intent = new Intent("android.settings.APP_NOTIFICATION_SETTINGS");
                    intent.putExtra("android.provider.extra.APP_PACKAGE", mainActivity.getPackageName());
                } else {
                    intent = new Intent();
                    intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                    intent.putExtra("app_package", mainActivity.getPackageName());
                    intent.putExtra("app_uid", mainActivity.getApplicationInfo().uid);
                }
                mainActivity.startActivity(intent);
                return;
            default:
                final UploadDetailsFragment uploadDetailsFragment = (UploadDetailsFragment) this.target;
                Intrinsics.checkNotNullParameter(uploadDetailsFragment, "this$0");
                // which is the index of the tapped list item; indexes outside 0 to 3 fall through
                // and do nothing.
                if (which == 0) {
                    // A result of 0 is PackageManager.PERMISSION_GRANTED, so capture starts only
                    // when camera access is already held.
                    if (ContextCompat.checkSelfPermission(uploadDetailsFragment.requireContext(), "android.permission.CAMERA") == 0) {
                        UploadDetailsFragment.Companion.getClass();
                        uploadDetailsFragment.launchPhotoCapture();
                        return;
                    } else if (uploadDetailsFragment.shouldShowRequestPermissionRationale("android.permission.CAMERA")) {
                        UploadLayoutBinding screenBinding = uploadDetailsFragment.binding;
                        Intrinsics.checkNotNull(screenBinding);
                        Snackbar snackbar = Snackbar.make(screenBinding.root, R.string.camera_access_required, Snackbar.LENGTH_INDEFINITE);
                        snackbar.setAction(android.R.string.ok, new ClickHandler(uploadDetailsFragment, 8));
                        snackbar.show();
                        return;
                    } else {
                        // Photo and video requests use different launchers, so each permission
                        // result arrives at its own callback.
                        uploadDetailsFragment.cameraPermissionLauncher.launch("android.permission.CAMERA");
                        return;
                    }
                }
                if (which == 1) {
                    uploadDetailsFragment.imagePickerLauncher.launch("image/*");
                    return;
                }
                if (which == 2) {
                    if (ContextCompat.checkSelfPermission(uploadDetailsFragment.requireContext(), "android.permission.CAMERA") == 0) {
                        UploadDetailsFragment.Companion.getClass();
                        uploadDetailsFragment.launchVideoCapture();
                        return;
                    } else if (uploadDetailsFragment.shouldShowRequestPermissionRationale("android.permission.CAMERA")) {
                        UploadLayoutBinding screenBinding2 = uploadDetailsFragment.binding;
                        Intrinsics.checkNotNull(screenBinding2);
                        Snackbar snackbar2 = Snackbar.make(screenBinding2.root, R.string.camera_access_required, Snackbar.LENGTH_INDEFINITE);
                        // Same flow as the photo case, but the snackbar action uses
                        // MultiActionClickListener with kind 5.
                        snackbar2.setAction(android.R.string.ok, new MultiActionClickListener(uploadDetailsFragment, 5));
                        snackbar2.show();
                        return;
                    } else {
                        uploadDetailsFragment.videoPermissionLauncher.launch("android.permission.CAMERA");
                        return;
                    }
                }
                if (which != 3) {
                    return;
                }
                uploadDetailsFragment.videoPickerLauncher.launch("video/*");
                return;
        }
    }
}
