/*
 * Starts a video upload for the book in DirectContactDetailsFragment when the seller confirms. It
 * shows a non-cancelable progress dialog and builds the remote file name from the seller id, the
 * book's order number and the local file's extension. It then runs BookUploadRunnable on a new
 * thread, and BookUploadResultRunnable later dismisses the dialog.
 */
package app.upload;

import android.app.AlertDialog;
import android.content.DialogInterface;

import de.lordenor.buchfreund.R;
import de.lordenor.buchfreund.model.Book;

import java.io.File;
import java.util.ArrayList;

import kotlin.io.FilesKt;
import kotlin.jvm.internal.Intrinsics;

public final class StartUploadClickListener implements DialogInterface.OnClickListener {
    public final DirectContactDetailsFragment fragment;
    public final String sellerId;
    public final File file;
    public final String title;
    public final String description;
    public final ArrayList tags;

    public StartUploadClickListener(DirectContactDetailsFragment fragment,
                                    String sellerId,
                                    File file,
                                    String title,
                                    String description,
                                    ArrayList tags) {
        this.fragment = fragment;
        this.sellerId = sellerId;
        this.file = file;
        this.title = title;
        this.description = description;
        this.tags = tags;
    }

    public final void onClick(DialogInterface dialogInterface, int i) {
        DirectContactDetailsFragment fragment = this.fragment;
        String sellerId = this.sellerId;
        File file = this.file;
        String title = this.title;
        String description = this.description;
        ArrayList tags = this.tags;
        DirectContactDetailsFragment.Factory factory = DirectContactDetailsFragment.factory;
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        Intrinsics.checkNotNullParameter(sellerId, "$sellerId");
        Intrinsics.checkNotNullParameter(file, "$file");
        Intrinsics.checkNotNullParameter(tags, "$tags");
        // Shown here on the UI thread; the worker only carries the reference so that the result
        // step can dismiss it.
        AlertDialog progressDialog = new AlertDialog.Builder(fragment.getContext()).setTitle(R.string.uploading_video).setView(R.layout.dialog_progress).setCancelable(false).show();
        // Example: seller id 42, order number 1001 and clip.mp4 give 42_1001.mp4; a file without
        // an extension gives 42_1001. with a trailing dot, because getExtension returns an empty
        // string.
        StringBuilder stringBuilder = new StringBuilder().append(sellerId).append('_');
        Book book = fragment.book;
        if (book == null) {
            Intrinsics.throwUninitializedPropertyAccessException("book");
            throw null;
        } else {
            stringBuilder.append(book.getOrderNumber()).append('.').append(FilesKt.getExtension(file));
            String stringBuilder2 = stringBuilder.toString();
            // A plain Thread keeps the blocking upload off the UI thread.
            new Thread(new BookUploadRunnable(stringBuilder2, file, fragment, progressDialog, title, description, tags)).start();
        }
    }
}
