/*
 * Uploads a zip of images for UploadsFragment when the seller confirms. It shows a non-cancelable
 * dialog and wraps the zip file as a multipart part named file with the upload filename
 * bilder.zip. It then sends the part through the seller API with the stored API key. The response
 * is handled by UploadCallback, which receives the dialog, the image files, the zip, the
 * preferences, the seller id and the fragment.
 */
package app.upload;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import de.lordenor.buchfreund.R;
import de.lordenor.buchfreund.sellermenu.UploadsFragment;

import java.io.File;
import java.util.Objects;
import java.util.regex.Pattern;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import kotlin.jvm.internal.Intrinsics;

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
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        Intrinsics.checkNotNullParameter(files, "$files");
        Intrinsics.checkNotNullParameter(sellerId, "$sellerId");
        android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(fragment.getContext()).setTitle(R.string.uploading_images).setCancelable(false).show();

        MediaType mediaType = null;
        // Precondition: sellerAPIKey must already be stored, or the null check below throws.
        String apiKey = prefs.getString("sellerAPIKey", null);
        Intrinsics.checkNotNull(apiKey);
        try {
            // MediaType.get throws IllegalArgumentException on a malformed string; mediaType would
            // then stay null and the body would carry no content type.
            mediaType = MediaType.get("application/zip");
        } catch (IllegalArgumentException e) {
            // ignore
        }
        // Fails with a clear message when no zip file was passed.
        Objects.requireNonNull(file, "file == null");

        RequestBody requestBody = RequestBody.create(file, mediaType);

        // Disposition for part name "file" and upload filename "bilder.zip". Both values are
        // quoted.
        StringBuilder dispositionBuilder = new StringBuilder("form-data; name=");
        String name = "file";
        dispositionBuilder.append('"').append(name).append('"');
        dispositionBuilder.append("; filename=");
        String fileName = "bilder.zip";
        dispositionBuilder.append('"').append(fileName).append('"');
        StringBuilder stringBuilder2 = dispositionBuilder;

        Headers.Builder localBuilder = new Headers.Builder();
        String disposition = stringBuilder2.toString();
        localBuilder.add("Content-Disposition", disposition);
        Headers headers = localBuilder.build();
        // Part.create rejects headers that carry Content-Type or Content-Length, so only
        // Content-Disposition is set here and the type comes from the body.
        MultipartBody.Part part = MultipartBody.Part.create(headers, requestBody);
        SellerApiClient sellerApi = SellerApiClient.INSTANCE;
        // enqueue runs the call asynchronously, so onClick returns at once while the dialog stays
        // on screen.
        SellerApiClient.INSTANCE.getSellerApi().uploadImages(
            apiKey,
            part
        ).enqueue(new UploadCallback(dialog, files, file, prefs, sellerId, fragment));
    }
}
