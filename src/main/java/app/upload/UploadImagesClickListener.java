package app.upload;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import de.lordenor.buchfreund.R;
import de.lordenor.buchfreund.sellermenu.UploadsFragment;

import java.io.File;
import java.util.Objects;
import java.util.regex.Pattern;

import kotlin.jvm.internal.Intrinsics;

/**
 * After confirmation, uploads the zipped images as one multipart file part.
 */
public final class UploadImagesClickListener implements
    DialogInterface.OnClickListener {
    public final UploadsFragment fragment;
    public final SharedPreferences prefs;
    public final File file;
    public final File[] files;
    public final String sellerId;

    public UploadImagesClickListener(UploadsFragment fragment, SharedPreferences prefs, File file, File[] files, String sellerId) {
        this.fragment = fragment;
        this.prefs = prefs;
        this.file = file;
        this.files = files;
        this.sellerId = sellerId;
    }

    public final void onClick(DialogInterface dialogInterface, int i) {
        UploadsFragment fragment = this.fragment;
        SharedPreferences prefs = this.prefs;
        File file = this.file;
        File[] files = this.files;
        String sellerId = this.sellerId;
        int NO_IMG_RESULT = UploadsFragment.NO_IMG_RESULT;
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        Intrinsics.checkNotNullParameter(files, "$files");
        Intrinsics.checkNotNullParameter(sellerId, "$sellerId");
        // Not cancelable, and not dismissed here. It is passed to UploadCallback together with the
        // files.
        android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(fragment.getContext()).setTitle(R.string.uploading_images).setCancelable(false).show();

        x8.v mediaType = null;
        // The seller API key must already be stored. A missing key throws after the dialog is
        // shown.
        String apiKey = prefs.getString("sellerAPIKey", null);
        Intrinsics.checkNotNull(apiKey);
        Pattern mediaTypePattern = x8.v.d;
        try {
            mediaType = x8.v.a("application/zip");
        } catch (IllegalArgumentException e) {
            // ignore
        }
        // Throws NullPointerException with "file == null" when there is no zip file, after the
        // dialog is shown.
        Objects.requireNonNull(file, "file == null");

        x8.d0_2 requestBody = new x8.d0_2(mediaType, file);

        // Disposition for part name "file" and upload filename "bilder.zip". Both values go
        // through x8.w_2.d rather than being appended as they are.
        StringBuilder dispositionBuilder = new StringBuilder("form-data; name=");
        String name = "file";
        x8.w_2.d(dispositionBuilder, name);
        dispositionBuilder.append("; filename=");
        String fileName = "bilder.zip";
        x8.w_2.d(dispositionBuilder, fileName);
        StringBuilder stringBuilder2 = dispositionBuilder;

        x8.s_2.a_2 localBuilder = new x8.s_2.a_2();
        String disposition = stringBuilder2.toString();
        x8.s_2.a("Content-Disposition");
        localBuilder.b("Content-Disposition", disposition);
        x8.s_2 headers = new x8.s_2(localBuilder);
        x8.w_2.b_2 part = x8.w_2.b_2.a(headers, requestBody);
        SellerApiClient sellerApi = SellerApiClient.INSTANCE;
        // The result goes to UploadCallback along with the dialog, files, zip, prefs and sellerId.
        SellerApiClient.apiService.uploadImages(
            apiKey,
            part
        ).r(new UploadCallback(dialog, files, file, prefs, sellerId, fragment));
    }
}
