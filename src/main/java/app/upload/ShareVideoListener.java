/*
 * On any dialog button, opens an e-mail draft to a fixed recipient with a fixed subject, and a
 * body carrying the video file name, title, description and tags.
 */
package app.upload;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;

public final class ShareVideoListener implements DialogInterface.OnClickListener {
    public final UploadDetailsFragment fragment;
    public final String fileName;
    public final String title;
    public final String description;
    public final ArrayList tags;

    public ShareVideoListener(UploadDetailsFragment uploadDetailsFragment, String fileName, String title, String description, ArrayList tags) {
        this.fragment = uploadDetailsFragment;
        this.fileName = fileName;
        this.title = title;
        this.description = description;
        this.tags = tags;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        UploadDetailsFragment uploadDetailsFragment = this.fragment;
        String fileName = this.fileName;
        String title = this.title;
        String description = this.description;
        ArrayList tags = this.tags;
        // opens an e-mail draft with the video details
        Intent intent = new Intent("android.intent.action.SENDTO");
        // SENDTO with a mailto: URI limits the choice to e-mail apps; recipient, subject and body
        // go in as extras.
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra("android.intent.extra.EMAIL", new String[]{"contact@shop.example"});
        intent.putExtra("android.intent.extra.SUBJECT", "Shop.example Android App Video-Upload");
        // The body is built as labeled blocks separated by blank lines, with the description
        // starting on a line of its own.
        StringBuilder text = new StringBuilder("Dateiname: ");
        text.append(fileName);
        text.append("\n\nTitel: ");
        text.append(title);
        text.append("\n\nBeschreibung:\n");
        text.append(description);
        text.append("\n\nTags: ");
        // Tags are joined with commas and no spaces; e.g. [a, b] becomes a,b, and an empty list
        // adds nothing after the label.
        text.append(String.join(",", tags));
        intent.putExtra("android.intent.extra.TEXT", text.toString());
        // startActivity throws ActivityNotFoundException if no installed app handles the intent.
        uploadDetailsFragment.startActivity(intent);
    }
}
