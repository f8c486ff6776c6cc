/*
 * Background task, started by StartUploadClickListener, that uploads one file under a given remote
 * name and then posts the result to the UI thread as a BookUploadResultRunnable. All upload
 * details pass through unchanged so that the result step can build its email dialog.
 */
package app.upload;

import android.app.Activity;
import android.app.AlertDialog;

import app.util.MenuUtils;

import java.io.File;
import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

public final class BookUploadRunnable implements java.lang.Runnable {
    public final String fileName;
    public final File file;
    public final DirectContactDetailsFragment fragment;
    public final AlertDialog progressDialog;
    public final String title;
    public final String description;
    public final ArrayList tags;

    public BookUploadRunnable(String fileName, File file, DirectContactDetailsFragment fragment, AlertDialog progressDialog, String title, String description, ArrayList tags) {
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
        DirectContactDetailsFragment fragment = this.fragment;
        AlertDialog progressDialog = this.progressDialog;
        String title = this.title;
        String description = this.description;
        ArrayList tags = this.tags;
        DirectContactDetailsFragment.Factory factory = DirectContactDetailsFragment.factory;
        Intrinsics.checkNotNullParameter(fileName, "$fileName");
        Intrinsics.checkNotNullParameter(file, "$file");
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        Intrinsics.checkNotNullParameter(tags, "$tags");
        // Blocking network call, run here on the worker thread; the returned flag decides which
        // dialog the result step shows.
        boolean uploaded = MenuUtils.uploadFile(fileName, file);

        // getActivity returns null once the fragment is detached, and then no result step is
        // posted, so neither the dismissal nor any dialog happens on this path.
        Activity activity = fragment.getActivity();
        if (activity != null) {
            // Dialogs may only be touched on the main thread, hence the hand-off.
            activity.runOnUiThread(
                new BookUploadResultRunnable(progressDialog, uploaded, fragment, file, fileName, title, description, tags)
            );
        }
    }
}
