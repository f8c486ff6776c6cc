/*
 * Runs on the UI thread after BookUploadRunnable finishes the background upload, carrying its
 * outcome and the upload details. It closes the progress dialog first. On success it removes the
 * local video through the fragment and shows a non-cancelable dialog whose button passes file
 * name, title, description and tags to EmailUploadClickListener; on failure it shows an error
 * dialog with an OK button.
 */
package app.upload;

import android.app.AlertDialog;
import android.app.Dialog;

import de.lordenor.buchfreund.R;

import java.io.File;
import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

public final class BookUploadResultRunnable implements java.lang.Runnable {
    public final AlertDialog progressDialog;
    /**
     * Result of MenuUtils.uploadFile, taken on the worker thread.
     */
    public final boolean uploaded;
    public final DirectContactDetailsFragment fragment;
    public final File file;
    public final String fileName;
    public final String title;
    public final String description;
    public final ArrayList tags;

    public BookUploadResultRunnable(AlertDialog progressDialog, boolean uploaded, DirectContactDetailsFragment fragment, File file, String fileName, String title, String description, ArrayList tags) {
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
        DirectContactDetailsFragment fragment = this.fragment;
        File file = this.file;
        String fileName = this.fileName;
        String title = this.title;
        String description = this.description;
        ArrayList tags = this.tags;
        DirectContactDetailsFragment.Factory factory = DirectContactDetailsFragment.factory;
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        Intrinsics.checkNotNullParameter(file, "$file");
        Intrinsics.checkNotNullParameter(fileName, "$fileName");
        Intrinsics.checkNotNullParameter(tags, "$tags");
        // Dismissed before branching, so the non-cancelable progress dialog is closed on both
        // outcomes.
        progressDialog.dismiss();
        if (uploaded) {
            // The local file is removed only after a reported success; a failed upload leaves it
            // in place.
            fragment.removeVideo(file);
            // Not cancelable, so back or an outside tap does not close it; the email button is the
            // only way out.
            new AlertDialog.Builder(fragment.getContext()).setTitle(R.string.upload_successful).setMessage(R.string.upload_successful_email_message).setPositiveButton(R.string.upload_successful_email, new EmailUploadClickListener(fragment, fileName, title, description, tags)).setCancelable(false).show();
        } else {
            new AlertDialog.Builder(fragment.requireContext()).setTitle(R.string.error).setMessage(R.string.error_video_upload).setPositiveButton(android.R.string.ok, null).show();
        }
    }
}
