/*
 * Handles a three-item dialog for a video file of DirectContactDetailsFragment: item 0 opens the
 * file in a viewer app, item 1 shows the upload dialog and item 2 removes the video. Any other
 * index does nothing.
 */
package app.upload;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

public final class FileActionListener implements DialogInterface.OnClickListener {
    public final DirectContactDetailsFragment fragment;
    public final File file;

    public FileActionListener(DirectContactDetailsFragment directContactDetailsFragment, File file) {
        this.fragment = directContactDetailsFragment;
        this.file = file;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        DirectContactDetailsFragment directContactDetailsFragment = this.fragment;
        File file = this.file;
        if (which == 0) {
            // The content URI comes from the FileProvider whose authority is the package name plus
            // .fileprovider; FileProvider throws IllegalArgumentException if the file is outside
            // the paths it shares.
            Uri uri = FileProvider.getUriForFile(directContactDetailsFragment.requireContext(), directContactDetailsFragment.requireContext().getPackageName() + ".fileprovider", file);

            Intent intent = new Intent("android.intent.action.VIEW", uri);
            // Grants the receiving app read access to the content URI, without which it could not
            // open the file.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            directContactDetailsFragment.startActivity(intent);
        } else if (which == 1) {
            directContactDetailsFragment.showUploadDialog();
        } else if (which == 2) {
            directContactDetailsFragment.removeVideo(file);
        }
    }
}
