/*
 * Dialog button handler that opens a mail app with a prefilled message about a video upload. The
 * constructor only stores the fragment and four values. When any button is pressed, onClick builds
 * a SENDTO intent whose body holds the file name, title, description and comma-joined tags, and
 * starts it through the fragment.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import de.lordenor.buchfreund.BookDetailsFragment;

import kotlin.collections.CollectionsKt;

import java.util.ArrayList;

public final class VideoUploadListener implements DialogInterface.OnClickListener {

    public final BookDetailsFragment fragment;

    public final String fileName;
    public final String title;

    public final String description;
    public final ArrayList tags;

    public VideoUploadListener(BookDetailsFragment fragment, String fileName, String title, String description, ArrayList tags) {
        this.fragment = fragment;
        this.fileName = fileName;
        this.title = title;
        this.description = description;
        this.tags = tags;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        Fragment fragment = this.fragment;
        String fileName = this.fileName;
        String title = this.title;
        String description = this.description;
        ArrayList tags = this.tags;
        Intent intent = new Intent("android.intent.action.SENDTO");
        // A bare mailto: URI limits the intent to mail apps; the recipient is supplied through the
        // EMAIL extra instead.
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra("android.intent.extra.EMAIL", new String[]{"contact@vendor.example"});
        intent.putExtra("android.intent.extra.SUBJECT", "Shop.example Android App Video-Upload");
        // With a limit of -1 every tag is joined with commas and the "..." marker never applies;
        // an empty list leaves the Tags line blank.
        intent.putExtra("android.intent.extra.TEXT",
                "Dateiname: " + fileName + "\n\nTitel: " + title + "\n\nBeschreibung:\n" + description + "\n\nTags: "
                + CollectionsKt.joinToString(tags, ",", "", "", -1, "...", null));
        fragment.startActivity(intent);
    }
}
