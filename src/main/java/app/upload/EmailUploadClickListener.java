/*
 * Opens an email draft after a successful video upload so the seller can send the upload details.
 * It builds a SENDTO intent with a bare mailto uri, a fixed recipient and subject, and a body of
 * labelled lines for file name, title, description and comma-separated tags.
 */
package app.upload;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import de.lordenor.buchfreund.R;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

public final class EmailUploadClickListener implements DialogInterface.OnClickListener {
    public final DirectContactDetailsFragment fragment;
    public final String fileName;
    public final String title;
    public final String description;
    public final ArrayList tags;

    public EmailUploadClickListener(DirectContactDetailsFragment fragment,
                                    String fileName,
                                    String title,
                                    String description,
                                    ArrayList tags) {
        this.fragment = fragment;
        this.fileName = fileName;
        this.title = title;
        this.description = description;
        this.tags = tags;
    }

    public final void onClick(DialogInterface dialogInterface, int i) {
        // Held as a plain Fragment, since only startActivity and requireContext are needed.
        Fragment fragment = this.fragment;
        String fileName = this.fileName;
        String title = this.title;
        String description = this.description;
        ArrayList tags = this.tags;
        DirectContactDetailsFragment.Factory factory = DirectContactDetailsFragment.factory;
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        Intrinsics.checkNotNullParameter(fileName, "$fileName");
        Intrinsics.checkNotNullParameter(tags, "$tags");

        Intent intent = new Intent("android.intent.action.SENDTO");
        // SENDTO with a bare mailto uri limits the choice to email apps, while the recipient comes
        // from the EMAIL extra instead of the uri.
        intent.setData(Uri.parse("mailto:"));

        String[] recipients = new String[]{"mail@vendor.example"};
        intent.putExtra("android.intent.extra.EMAIL", recipients);

        intent.putExtra("android.intent.extra.SUBJECT", "Shop.example Android App Video-Upload");

        StringBuilder stringBuilder = new StringBuilder();
        // StringBuilder writes a null title or description as the text null; String.join needs
        // every element of the raw tags list to be a CharSequence. Example: tags a and b end the
        // body with the tags line a,b.
        stringBuilder.append("Dateiname: ").append(fileName).append("\n\nTitel: ").append(title).append("\n\nBeschreibung:\n").append(description).append("\n\nTags: ").append(String.join(",", tags));
        intent.putExtra("android.intent.extra.TEXT", stringBuilder.toString());

        // With no app for mailto, startActivity throws ActivityNotFoundException; the seller is
        // told instead.
        try {
            fragment.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(fragment.requireContext(), R.string.error, Toast.LENGTH_SHORT).show();
        }
    }
}
