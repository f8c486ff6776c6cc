/*
 * Deletes one media file of a book after the user confirms in a dialog. It then renames the
 * remaining media files for the book's order number, refreshes the images adapter and updates a
 * badge in whichever host activity shows the fragment. The file is deleted first, so the renaming
 * and the adapter refresh run on the reduced set of files.
 */
package app.ui;

import android.content.Context;
import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import de.lordenor.buchfreund.BookDetailsFragment;
import de.lordenor.buchfreund.MainActivity;
import de.lordenor.buchfreund.model.Book;
import de.lordenor.buchfreund.sellermenu.SellerMenuActivity;

import java.io.File;

import app.upload.UploadDetailsFragment;

public final /* synthetic */ class DeleteFileListener implements DialogInterface.OnClickListener {
    public final /* synthetic */ File file;
    public final /* synthetic */ BookDetailsFragment fragment;
    public final /* synthetic */ Book book;
    public final /* synthetic */ BookDetailsFragment.ImagesAdapter adapterHolder;

    public /* synthetic */ DeleteFileListener(File file, BookDetailsFragment bookDetailsFragment, Book book, BookDetailsFragment.ImagesAdapter imagesAdapter) {
        this.file = file;
        this.fragment = bookDetailsFragment;
        this.book = book;
        this.adapterHolder = imagesAdapter;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        File file = this.file;
        BookDetailsFragment bookDetailsFragment = this.fragment;
        Book book = this.book;
        BookDetailsFragment.ImagesAdapter imagesAdapter = this.adapterHolder;
        file.delete();
        UploadDetailsFragment.Companion companion = UploadDetailsFragment.Companion;
        // requireContext throws IllegalStateException when the fragment is no longer attached, so
        // the fragment must still be attached when the button is tapped.
        Context context = bookDetailsFragment.requireContext();
        companion.renameMediaFiles(context, book.getOrderNumber());
        imagesAdapter.refresh();
        FragmentActivity activity = bookDetailsFragment.getActivity();
        // Each instanceof check yields null for any other host type, and also when getActivity
        // returns null. A badge is therefore updated only when the host is a MainActivity or a
        // SellerMenuActivity.
        MainActivity mainActivity = activity instanceof MainActivity ? (MainActivity) activity : null;
        if (mainActivity != null) {
            mainActivity.updateHomeBadge();
        }
        FragmentActivity activity2 = bookDetailsFragment.getActivity();
        SellerMenuActivity sellerMenuActivity = activity2 instanceof SellerMenuActivity ? (SellerMenuActivity) activity2 : null;
        if (sellerMenuActivity != null) {
            sellerMenuActivity.updateUploadsBadge();
        }
    }
}
