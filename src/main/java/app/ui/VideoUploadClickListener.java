/*
 * Starts a video upload once the user confirms a dialog. It shows a non-cancelable progress dialog
 * and builds the upload file name from the seller id, the book's order number and the file's
 * extension. It then runs UploadRunnable on a new thread with the file, fragment, dialog and the
 * title, description and tags captured when the listener was built.
 */
package app.ui;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import de.lordenor.buchfreund.BookDetailsFragment;
import de.lordenor.buchfreund.R;
import de.lordenor.buchfreund.model.Book;

import java.io.File;
import java.util.ArrayList;

import kotlin.io.FilesKt;

public final class VideoUploadClickListener implements DialogInterface.OnClickListener {
    public final BookDetailsFragment fragment;
    public final String sellerId;
    public final File file;
    public final String title;
    public final String description;
    public final ArrayList tags;

    public VideoUploadClickListener(BookDetailsFragment bookDetailsFragment, String sellerId, File file, String title, String description, ArrayList tags) {
        this.fragment = bookDetailsFragment;
        this.sellerId = sellerId;
        this.file = file;
        this.title = title;
        this.description = description;
        this.tags = tags;
    }

    @Override
    public final void onClick(DialogInterface dialog, int index) {
        BookDetailsFragment fragment = this.fragment;
        String sellerId = this.sellerId;
        File file = this.file;
        String title = this.title;
        String description = this.description;
        ArrayList tags = this.tags;
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.requireContext());
        builder.setTitle(R.string.uploading_video);
        builder.setView(R.layout.dialog_progress);
        builder.setCancelable(false);
        // show() both creates and displays the dialog, and that dialog is the one handed to the
        // upload.
        final AlertDialog progressDialog = builder.show();
        Book book = fragment.book;
        // For example, seller "42", order number "A7" and file clip.mp4 give "42_A7.mp4". When the
        // fragment has no book, the middle part becomes the text "null".
        final String fileName = sellerId + '_' + (book != null ? book.getOrderNumber() : null) + '.' + FilesKt.getExtension(file);
        // The upload runs off the main thread. Since the dialog cannot be cancelled by the user,
        // it stays up while the thread works.
        new Thread(new UploadRunnable(fileName, file, fragment, progressDialog, title, description, tags)).start();
    }
}
