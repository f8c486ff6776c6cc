/*
 * Deletes one media file for the order shown in UploadDetailsFragment once the seller confirms,
 * taking the order number from the fragment itself. After the delete it renames the remaining
 * media for that order, refreshes the list, and updates the uploads badge if the host is a
 * SellerMenuActivity.
 */
package app.upload;

import android.content.Context;
import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import de.lordenor.buchfreund.sellermenu.SellerMenuActivity;

import java.io.File;

import kotlin.jvm.internal.Intrinsics;

public final class DeleteFileClickListener implements DialogInterface.OnClickListener {
    public final File file;
    public final UploadDetailsFragment fragment;

    public DeleteFileClickListener(File file, UploadDetailsFragment fragment) {
        this.file = file;
        this.fragment = fragment;
    }

    public final void onClick(DialogInterface dialogInterface, int i) {
        File file = this.file;
        UploadDetailsFragment fragment = this.fragment;
        Intrinsics.checkNotNullParameter(file, "$file");
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        // The delete result is not checked, so the follow-up steps always run.
        file.delete();
        UploadDetailsFragment.Companion companion = UploadDetailsFragment.Companion;
        Context context = fragment.requireContext();
        Intrinsics.checkNotNullExpressionValue(context, "requireContext()");
        String orderNumber = fragment.getOrderNumber();
        // A null order number throws here, before any renaming happens.
        Intrinsics.checkNotNullExpressionValue(orderNumber, "orderNumber");
        companion.renameMediaFiles(context, orderNumber);
        // Refresh follows the rename so the list shows the new names.
        fragment.refreshMedia();
        FragmentActivity activity = fragment.getActivity();
        SellerMenuActivity sellerMenuActivity;
        if (activity instanceof SellerMenuActivity) {
            sellerMenuActivity = (SellerMenuActivity) activity;
        } else {
            sellerMenuActivity = null;
        }

        if (sellerMenuActivity != null) {
            sellerMenuActivity.updateUploadsBadge();
        }
    }
}
