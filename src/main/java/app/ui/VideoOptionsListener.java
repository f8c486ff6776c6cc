/*
 * Handles a choice from a video options dialog by the index of the tapped item. Index 0 opens the
 * file in a viewer app through a FileProvider URI, 1 starts the fragment's video upload, and 2
 * removes the video's entry. Any other index is ignored.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import de.lordenor.buchfreund.BookDetailsFragment;

import java.io.File;

public final /* synthetic */ class VideoOptionsListener implements DialogInterface.OnClickListener {
    public final /* synthetic */ BookDetailsFragment fragment;
    public final /* synthetic */ File file;

    public /* synthetic */ VideoOptionsListener(BookDetailsFragment bookDetailsFragment, File file) {
        this.fragment = bookDetailsFragment;
        this.file = file;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        BookDetailsFragment bookDetailsFragment = this.fragment;
        File file = this.file;
        if (which == 0) {
            // The authority is the package name plus ".fileprovider". It must match a provider
            // declared by the app, or getUriForFile throws IllegalArgumentException.
            Uri uri = FileProvider.getUriForFile(bookDetailsFragment.requireContext(), bookDetailsFragment.requireContext().getPackageName() + ".fileprovider", file);
            Intent intent = new Intent("android.intent.action.VIEW", uri);
            // The read grant lets the receiving app open this content URI for the duration of the
            // viewing activity.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            bookDetailsFragment.startActivity(intent);
            return;
        }
        if (which == 1) {
            bookDetailsFragment.uploadVideo();
        } else {
            // Indexes other than 0, 1 and 2 return here without doing anything.
            if (which != 2) {
                return;
            }
            bookDetailsFragment.removeVideoEntry(file);
        }
    }
}
