/*
 * Runs on the UI thread after a video upload attempt. It closes the progress dialog, then shows
 * either an error dialog or a success dialog. On success the video's entry is first removed from
 * the fragment. The success dialog's only button then hands the file name, title, description and
 * tags to VideoUploadListener. UploadRunnable creates it once the upload call has returned.
 */
package app.ui;

import androidx.appcompat.app.AlertDialog;

import de.lordenor.buchfreund.BookDetailsFragment;
import de.lordenor.buchfreund.R;

import java.io.File;
import java.util.ArrayList;

public final /* synthetic */ class UploadResultRunnable implements Runnable {
    public final /* synthetic */ AlertDialog dialog;
    public final /* synthetic */ boolean success;
    public final /* synthetic */ BookDetailsFragment fragment;
    public final /* synthetic */ File file;
    public final /* synthetic */ String fileName;
    public final /* synthetic */ String title;
    public final /* synthetic */ String description;
    public final /* synthetic */ ArrayList tags;

    public /* synthetic */ UploadResultRunnable(AlertDialog alertDialog, boolean success, BookDetailsFragment bookDetailsFragment, File file, String fileName, String title, String description, ArrayList tags) {
        this.dialog = alertDialog;
        this.success = success;
        this.fragment = bookDetailsFragment;
        this.file = file;
        this.fileName = fileName;
        this.title = title;
        this.description = description;
        this.tags = tags;
    }

    @Override // java.lang.Runnable
    public final void run() {
        AlertDialog alertDialog = this.dialog;
        boolean success = this.success;
        BookDetailsFragment bookDetailsFragment = this.fragment;
        File file = this.file;
        String fileName = this.fileName;
        String title = this.title;
        String description = this.description;
        ArrayList tags = this.tags;
        // The progress dialog is closed first on both paths, before any result dialog appears.
        alertDialog.dismiss();
        // On failure, the OK button has a null listener and only closes the dialog.
        // removeVideoEntry is not called on this path.
        if (!success) {
            AlertDialog.Builder builder = new AlertDialog.Builder(bookDetailsFragment.requireContext());
            builder.setTitle(R.string.error);
            builder.setMessage(R.string.error_video_upload);
            builder.setPositiveButton(android.R.string.ok, null);
            builder.show();
            return;
        }
        // The entry is removed only after a successful upload and before the success dialog is
        // built.
        bookDetailsFragment.removeVideoEntry(file);
        AlertDialog.Builder builder2 = new AlertDialog.Builder(bookDetailsFragment.requireContext());
        builder2.setTitle(R.string.upload_successful);
        builder2.setMessage(R.string.upload_successful_email_message);
        // The metadata is passed on unchanged, so the email step receives the same name, title,
        // description and tags that were used for the upload.
        builder2.setPositiveButton(R.string.upload_successful_email, new VideoUploadListener(bookDetailsFragment, fileName, title, description, tags));
        // The dialog cannot be cancelled, so the user can close it only through its one button,
        // which runs VideoUploadListener.
        builder2.setCancelable(false);
        builder2.show();
    }
}
