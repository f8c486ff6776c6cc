/*
 * On a dialog click, shows a non-cancelable progress dialog and starts a plain Thread that runs
 * OrderUploadRunnable with the target file name, the file, the fragment, the dialog and the video
 * details. The shown dialog is handed to the runnable, and this listener keeps no reference to it.
 */
package app.upload;

import android.app.AlertDialog;
import android.content.DialogInterface;

import de.lordenor.buchfreund.R;

import java.io.File;
import java.util.ArrayList;

import kotlin.io.FilesKt;

public final class UploadConfirmListener implements DialogInterface.OnClickListener {
    public final UploadDetailsFragment fragment;
    public final String sellerId;
    public final File file;
    public final String title;
    public final String description;
    public final ArrayList tags;

    public UploadConfirmListener(UploadDetailsFragment uploadDetailsFragment, String sellerId, File file, String title, String description, ArrayList tags) {
        this.fragment = uploadDetailsFragment;
        this.sellerId = sellerId;
        this.file = file;
        this.title = title;
        this.description = description;
        this.tags = tags;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        UploadDetailsFragment uploadDetailsFragment = this.fragment;
        String sellerId = this.sellerId;
        // FilesKt.getExtension takes the text after the last dot of the file name; e.g. seller 42,
        // order 1001 and clip.mp4 give 42_1001.mp4, while a name with no dot gives an empty
        // extension and a trailing dot.
        File file = this.file;
        String title = this.title;
        String description = this.description;
        ArrayList tags = this.tags;
        // setCancelable(false) stops back presses and outside taps from closing the progress
        // dialog while the upload runs.
        AlertDialog progressDialog = new AlertDialog.Builder(uploadDetailsFragment.getContext()).setTitle(R.string.uploading_video).setView(R.layout.dialog_progress).setCancelable(false).show();

        // the uploaded file is named <sellerId>_<orderNumber>.<extension>
        new Thread(new OrderUploadRunnable(new StringBuilder().append(sellerId).append('_').append(uploadDetailsFragment.getOrderNumber()).append('.').append(FilesKt.getExtension(file)).toString(), file, uploadDetailsFragment, progressDialog, title, description, tags)).start();
    }
}
