/*
 * Inflates layout item_media_file and holds the tile's views. inflate creates them and may attach
 * them to parent, and bind looks each one up by id, failing at once on a missing one. The
 * constructor is public, so a caller can also build a binding from views it already has.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.lordenor.buchfreund.R;

/**
 * View binding of a media tile (layout item_media_file): a picture or video with its file name and a
 * button that deletes it, or the tile that adds one. Used by the upload details and the answer to an
 * enquiry.
 */
public final class ItemMediaFileBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout root;

    /** A MaterialButton: "delete" with an icon, or "add". */
    @NonNull
    public final Button buttonAction;

    @NonNull
    public final ImageView imageViewMedia;

    @NonNull
    public final TextView textViewFileName;

    public ItemMediaFileBinding(@NonNull ConstraintLayout root, @NonNull Button buttonAction,
            @NonNull ImageView imageViewMedia, @NonNull TextView textViewFileName) {
        this.root = root;
        this.buttonAction = buttonAction;
        this.imageViewMedia = imageViewMedia;
        this.textViewFileName = textViewFileName;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    @NonNull
    public static ItemMediaFileBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Passing parent lets the root's layout_ attributes be resolved against it. The false
        // keeps inflate from returning the parent, so view is the tile itself.
        View view = inflater.inflate(R.layout.item_media_file, parent, false);
        // A true attachToParent needs a non-null parent despite @Nullable; with null, addView
        // throws NullPointerException.
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    /** Looks up the views of layout item_media_file; a missing one is reported by its id name. */
    @NonNull
    private static ItemMediaFileBinding bind(@NonNull View view) {
        // Ids are looked up in constructor order. The first missing one throws with its resource
        // name, e.g. a name ending in "id/button_action", not with its number.
        return new ItemMediaFileBinding((ConstraintLayout) view, require(view, R.id.button_action),
                require(view, R.id.imageView_media), require(view, R.id.textView_file_name));
    }

    @NonNull
    private static <T extends View> T require(@NonNull View view, int id) {
        T child = ViewBindings.findChildViewById(view, id);
        if (child == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + view.getResources().getResourceName(id));
        }
        return child;
    }
}
