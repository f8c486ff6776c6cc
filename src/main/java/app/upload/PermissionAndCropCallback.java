/*
 * One ActivityResultCallback class serving two registrations in DirectContactDetailsFragment,
 * picked by mode. Mode 0 reads the result as a camera permission grant: granted opens the photo
 * camera, denied shows a short snackbar. Any other mode reads it as the result of the UCrop
 * activity. A successful crop starts PhotoResizeTask on a BackgroundThread with the cropped path,
 * cancel or error deletes the pending photo file, and then the fragment's photoPath is cleared.
 */
package app.upload;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.google.android.material.snackbar.Snackbar;
import com.yalantis.ucrop.UCrop;

import app.concurrent.BackgroundThread;
import app.databinding.AnswerFormBinding;

import de.lordenor.buchfreund.R;

import java.io.File;

import kotlin.jvm.internal.Intrinsics;

/**
 * O is unchecked: the casts need mode 0 to receive a Boolean and every other mode an
 * ActivityResult, or a ClassCastException follows.
 */
public final class PermissionAndCropCallback<O> implements ActivityResultCallback<O> {
    public final int mode;
    public final DirectContactDetailsFragment fragment;

    public PermissionAndCropCallback(DirectContactDetailsFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public void onActivityResult(O object) {
        DirectContactDetailsFragment fragment;
        String photoPath;
        switch (mode) {
            case 0:
                fragment = this.fragment;
                Boolean isGranted = (Boolean) object;
                DirectContactDetailsFragment.Factory factory = DirectContactDetailsFragment.factory;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                // The unboxing in the if needs a non-null Boolean; this check fails first, with a
                // named message.
                Intrinsics.checkNotNullExpressionValue(isGranted, "isGranted");
                if (isGranted) {
                    fragment.launchPhotoCamera();
                } else {
                    AnswerFormBinding binding = fragment.getBinding();
                    Intrinsics.checkNotNull(binding);
                    Snackbar.make(binding.root, R.string.camera_permission_denied, Snackbar.LENGTH_SHORT).show();
                }
                break;

            default:
                fragment = this.fragment;
                ActivityResult activityResult = (ActivityResult) object;
                DirectContactDetailsFragment.Factory factory2 = DirectContactDetailsFragment.factory;
                Intrinsics.checkNotNullParameter(fragment, "this$0");

                Intent data = activityResult.getData();
                int resultCode = activityResult.getResultCode();

                // An OK result with no data goes straight to clearing photoPath.
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        // UCrop.getOutput reads the cropped image uri from the result data.
                        Uri output = UCrop.getOutput(data);
                        if (output == null) {
                            // These early returns skip the photoPath reset at the end, so the
                            // field keeps its value.
                            return;
                        }

                        String path = output.getPath();
                        if (path == null) {
                            return;
                        }

                        // The cropped path and the fragment are handed to the resize task, which
                        // runs off the UI thread.
                        PhotoResizeTask photoResizeTask = new PhotoResizeTask(path, fragment);
                        BackgroundThread backgroundThread = new BackgroundThread(photoResizeTask);
                        backgroundThread.start();
                    }
                } else {
                    // Only a UCrop error result carries a throwable; a plain cancel has nothing to
                    // log.
                    if ((resultCode == UCrop.RESULT_ERROR) && data != null) {
                        Throwable throwable = UCrop.getError(data);
                        if (throwable != null) {
                            throwable.printStackTrace();
                        }
                    }

                    // Every non-OK result deletes the captured photo file; an OK result keeps it.
                    photoPath = fragment.photoPath;
                    if (photoPath != null) {
                        (new File(photoPath)).delete();
                    }
                }

                // Reached on OK with or without data and on every other result code, so the next
                // capture does not start with a stale path.
                fragment.photoPath = null;
        }
    }
}
