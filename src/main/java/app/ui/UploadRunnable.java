/*
 * Performs a video upload and reports the result. It calls MenuUtils.uploadFile with the file name
 * and file, then posts an UploadResultRunnable carrying the boolean outcome and every captured
 * value. That runnable is posted to the activity's UI thread because it dismisses and shows
 * dialogs.
 */
package app.ui;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import de.lordenor.buchfreund.BookDetailsFragment;

import java.io.File;
import java.util.ArrayList;

import app.util.MenuUtils;

public final /* synthetic */ class UploadRunnable implements Runnable {
    public final /* synthetic */ String fileName;
    public final /* synthetic */ File file;
    public final /* synthetic */ BookDetailsFragment fragment;
    public final /* synthetic */ AlertDialog dialog;
    public final /* synthetic */ String title;
    public final /* synthetic */ String description;
    public final /* synthetic */ ArrayList tags;

    public /* synthetic */ UploadRunnable(String fileName, File file, BookDetailsFragment bookDetailsFragment, AlertDialog alertDialog, String title, String description, ArrayList tags) {
        this.fileName = fileName;
        this.file = file;
        this.fragment = bookDetailsFragment;
        this.dialog = alertDialog;
        this.title = title;
        this.description = description;
        this.tags = tags;
    }

    @Override // java.lang.Runnable
    public final void run() {
        String fileName = this.fileName;
        File file = this.file;
        BookDetailsFragment bookDetailsFragment = this.fragment;
        AlertDialog alertDialog = this.dialog;
        String title = this.title;
        String description = this.description;
        ArrayList tags = this.tags;
        // The outcome is a plain boolean. UploadResultRunnable uses it to choose between the error
        // path and the success path.
        boolean uploaded = MenuUtils.uploadFile(fileName, file);
        Activity activity = bookDetailsFragment.getActivity();
        // When the fragment is detached and getActivity returns null, nothing is posted. This path
        // then neither dismisses the progress dialog nor shows any result.
        if (activity != null) {
            activity.runOnUiThread(new UploadResultRunnable(alertDialog, uploaded, bookDetailsFragment, file, fileName, title, description, tags));
        }
    }
}
