/*
 * UI-thread completion step for uploads from UploadDetailsFragment, posted by OrderUploadRunnable.
 * It dismisses the progress dialog. On success it deletes the local media through the fragment and
 * offers a non-cancelable dialog whose button passes the upload details to ShareVideoListener; on
 * failure it shows an error dialog.
 */
package app.upload;

import android.app.AlertDialog;
import android.app.Dialog;

import de.lordenor.buchfreund.R;

import java.io.File;
import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

public final class OrderUploadResultRunnable implements java.lang.Runnable {
    public final AlertDialog progressDialog;
    public final boolean uploaded;
    public final UploadDetailsFragment fragment;
    public final File file;
    public final String fileName;
    public final String title;
    public final String description;
    public final ArrayList tags;

    public OrderUploadResultRunnable(AlertDialog progressDialog, boolean uploaded, UploadDetailsFragment fragment, File file, String fileName, String title, String description, ArrayList tags) {
        this.progressDialog = progressDialog;
        this.uploaded = uploaded;
        this.fragment = fragment;
        this.file = file;
        this.fileName = fileName;
        this.title = title;
        this.description = description;
        this.tags = tags;
    }

    public final void run() {
        Dialog progressDialog = this.progressDialog;
        boolean uploaded = this.uploaded;
        UploadDetailsFragment fragment = this.fragment;
        File file = this.file;
        String fileName = this.fileName;
        String title = this.title;
        String description = this.description;
        ArrayList tags = this.tags;
        UploadDetailsFragment.Companion companion = UploadDetailsFragment.Companion;
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        Intrinsics.checkNotNullParameter(file, "$file");
        Intrinsics.checkNotNullParameter(fileName, "$fileName");
        Intrinsics.checkNotNullParameter(tags, "$tags");
        // Dismissing before branching closes the non-cancelable progress dialog in either outcome.
        progressDialog.dismiss();
        if (uploaded) {
            // The local copy is deleted only when the upload reported success.
            fragment.deleteMedia(file);
            // Because it is not cancelable, back and outside taps do nothing; the single button
            // leads to sharing.
            new android.app.AlertDialog.Builder(fragment.getContext()).setTitle(R.string.upload_successful).setMessage(R.string.upload_successful_email_message).setPositiveButton(R.string.upload_successful_email, new ShareVideoListener(fragment, fileName, title, description, tags)).setCancelable(false).show();
        } else {
            // The OK button has no listener, so it only closes the dialog and the local file stays
            // for another try.
            new android.app.AlertDialog.Builder(fragment.requireContext()).setTitle(R.string.error).setMessage(R.string.error_video_upload).setPositiveButton(android.R.string.ok, null).show();
        }
    }
}
