/*
 * Handles the action list for one media file in UploadDetailsFragment: 0 opens the file in a
 * viewer app through a FileProvider content uri, 1 opens the upload dialog and 2 deletes the
 * media. Other indexes do nothing.
 */
package app.upload;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

import kotlin.jvm.internal.Intrinsics;

public final class VideoActionClickListener implements DialogInterface.OnClickListener {
    public final UploadDetailsFragment fragment;
    public final File file;

    public VideoActionClickListener(UploadDetailsFragment fragment, File file) {
        this.fragment = fragment;
        this.file = file;
    }

    public final void onClick(DialogInterface dialogInterface, int which) {
        UploadDetailsFragment fragment = this.fragment;
        File file = this.file;
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        Intrinsics.checkNotNullParameter(file, "$file");
        if (which != 0) {
            if (which != 1) {
                if (which == 2) {
                    UploadDetailsFragment.Companion companion = UploadDetailsFragment.Companion;
                    fragment.deleteMedia(file);
                }
            } else {
                UploadDetailsFragment.Companion companion = UploadDetailsFragment.Companion;
                fragment.showUploadDialog();
            }
        } else {
            // The authority, the package name plus .fileprovider, must match a provider declared
            // for the app, and the file must lie under that provider's configured paths, or
            // getUriForFile throws IllegalArgumentException.
            Uri uri = FileProvider.getUriForFile(fragment.requireContext(), fragment.requireContext().getPackageName() + ".fileprovider", file);
            Intent intent = new Intent("android.intent.action.VIEW", uri);
            // The read grant lets the viewing app read the uri.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The intent carries only the uri, so the type a viewer sees comes from the provider.
            fragment.startActivity(intent);
        }
    }
}
