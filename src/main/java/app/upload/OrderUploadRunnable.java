/*
 * Worker-thread body for an order upload. It uploads the file under the given name, then hands the
 * result and every detail to OrderUploadResultRunnable on the UI thread.
 */
package app.upload;

import android.app.Activity;
import android.app.AlertDialog;

import app.util.MenuUtils;

import java.io.File;
import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

public final class OrderUploadRunnable implements java.lang.Runnable {
    public final String fileName;
    public final File file;
    public final UploadDetailsFragment fragment;
    public final AlertDialog progressDialog;
    public final String title;
    public final String description;
    public final ArrayList tags;

    public OrderUploadRunnable(String fileName, File file, UploadDetailsFragment fragment, AlertDialog progressDialog, String title, String description, ArrayList tags) {
        this.fileName = fileName;
        this.file = file;
        this.fragment = fragment;
        this.progressDialog = progressDialog;
        this.title = title;
        this.description = description;
        this.tags = tags;
    }

    public final void run() {
        String fileName = this.fileName;
        File file = this.file;
        UploadDetailsFragment fragment = this.fragment;
        AlertDialog progressDialog = this.progressDialog;
        String title = this.title;
        String description = this.description;
        ArrayList tags = this.tags;
        UploadDetailsFragment.Companion companion = UploadDetailsFragment.Companion;
        Intrinsics.checkNotNullParameter(fileName, "$fileName");
        Intrinsics.checkNotNullParameter(file, "$file");
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        Intrinsics.checkNotNullParameter(tags, "$tags");
        // Blocking call, which is why this runs on its own thread; the returned flag selects the
        // success or the error dialog.
        boolean uploaded = MenuUtils.uploadFile(fileName, file);
        // A detached fragment gives null here; then nothing is posted, so neither dialog appears
        // and the progress dialog is left as it is.
        final Activity activity = fragment.getActivity();
        if (activity != null) {
            // Dialog work has to run on the main thread.
            activity.runOnUiThread(
                new OrderUploadResultRunnable(progressDialog, uploaded, fragment, file, fileName, title, description, tags)
            );
        }
    }
}
