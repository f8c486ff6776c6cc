/*
 * Deletes one media file of a book after the seller confirms in DirectContactDetailsFragment. It
 * then renames the remaining media files for the book's order number through
 * UploadDetailsFragment's companion helper and refreshes the fragment's media list. The uploads
 * badge is updated only when the host activity is a SellerMenuActivity.
 */
package app.upload;

import android.content.Context;
import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import de.lordenor.buchfreund.model.Book;
import de.lordenor.buchfreund.sellermenu.SellerMenuActivity;

import java.io.File;

import kotlin.jvm.internal.Intrinsics;

public final class DeleteBookFileClickListener implements DialogInterface.OnClickListener {
    public final File file;
    public final DirectContactDetailsFragment fragment;

    public DeleteBookFileClickListener(File file, DirectContactDetailsFragment fragment) {
        this.file = file;
        this.fragment = fragment;
    }

    public final void onClick(DialogInterface dialogInterface, int i) {
        File file = this.file;
        DirectContactDetailsFragment fragment = this.fragment;
        Intrinsics.checkNotNullParameter(file, "$file");
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        // The boolean result of delete is not checked, so renaming and refresh run whether or not
        // the file was removed.
        file.delete();
        UploadDetailsFragment.Companion companion = UploadDetailsFragment.Companion;
        Context context = fragment.requireContext();
        Intrinsics.checkNotNullExpressionValue(context, "requireContext()");
        Book book = fragment.book;
        if (book != null) {
            String orderNumber = book.getOrderNumber();
            // Renaming comes before refreshMedia so that the reloaded list shows the new names.
            companion.renameMediaFiles(context, orderNumber);
            fragment.refreshMedia();
            FragmentActivity activity = fragment.getActivity();
            SellerMenuActivity sellerMenuActivity;

            // Any other host activity, or none at all, skips the badge update.
            if (activity instanceof SellerMenuActivity) {
                sellerMenuActivity = (SellerMenuActivity) activity;
            } else {
                sellerMenuActivity = null;
            }

            if (sellerMenuActivity != null) {
                sellerMenuActivity.updateUploadsBadge();
            }
        } else {
            // book is late-initialised; an unset book throws here, after the file has already been
            // deleted.
            Intrinsics.throwUninitializedPropertyAccessException("book");
            throw null;
        }
    }
}
