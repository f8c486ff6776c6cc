/*
 * Handles two activity results for UploadDetailsFragment, chosen by mode: mode 0 receives the
 * camera permission answer and either starts photo capture or shows a denial snackbar, and any
 * other mode receives the crop result. A successful crop with an output path passes that path and
 * the fragment to ImageResizeTask on a BackgroundThread. A failed or cancelled crop logs any UCrop
 * error and deletes the file at the fragment's photoPath.
 */
package app.upload;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.google.android.material.snackbar.Snackbar;
import com.yalantis.ucrop.UCrop;

import de.lordenor.buchfreund.R;

import app.concurrent.BackgroundThread;
import app.databinding.UploadLayoutBinding;

import java.io.File;

public final class ActivityResultHandler<O> implements ActivityResultCallback<O> {
    /**
     * 0 for the permission callback; any other value for the crop callback.
     */
    public final int mode;
    public final UploadDetailsFragment fragment;

    public ActivityResultHandler(UploadDetailsFragment uploadDetailsFragment, int mode) {
        this.mode = mode;
        this.fragment = uploadDetailsFragment;
    }

    @Override // androidx.activity.result.ActivityResultCallback
    public final void onActivityResult(O obj) {
        int mode = this.mode;
        if (mode == 0) {
            // camera permission result
            UploadDetailsFragment uploadDetailsFragment = this.fragment;
            Boolean isGranted = (Boolean) obj;
            if (isGranted.booleanValue()) {
                uploadDetailsFragment.launchPhotoCapture();
                return;
            } else {
                UploadLayoutBinding uploadLayoutBinding = uploadDetailsFragment.binding;
                Snackbar.make(uploadLayoutBinding.root, R.string.camera_permission_denied, Snackbar.LENGTH_SHORT).show();
                return;
            }
        }
        // crop result
        UploadDetailsFragment uploadDetailsFragment2 = this.fragment;
        ActivityResult activityResult = (ActivityResult) obj;
        Intent intent = activityResult.getData();
        int resultCode = activityResult.getResultCode();
        // A null output URI or path returns before photoPath is cleared,
        // but a null intent falls through and clears it.
        if (resultCode == Activity.RESULT_OK) {
            if (intent != null) {

                Uri output = UCrop.getOutput(intent);
                if (output == null) {
                    return;
                }

                String path = output.getPath();
                if (path == null) {
                    return;
                }
                // Resizing runs off the main thread, and photoPath is cleared right after start,
                // so the task works from the path passed to it, not from the fragment field.
                new BackgroundThread(new ImageResizeTask(path, uploadDetailsFragment2)).start();
            }
        } else {
            // Only RESULT_ERROR with an intent carries an error to log; a plain cancel goes
            // straight to deleting the photo.
            if (resultCode == UCrop.RESULT_ERROR && intent != null) {

                Throwable error = UCrop.getError(intent);
                if (error != null) {
                    error.printStackTrace();
                }
            }
            String photoPath = uploadDetailsFragment2.photoPath;
            if (photoPath != null) {
                // No crop will use the captured photo, so its file is removed; the result of
                // delete is ignored.
                new File(photoPath).delete();
            }
        }
        uploadDetailsFragment2.photoPath = null;
    }
}
