/*
 * Keeps typed references to the views of one book row in a list: cover, title, author, price, the
 * badge and a progress bar. The caller inflates the row and passes its root to bind, which
 * resolves each child by id and hands them to the private constructor. Ids are looked up only
 * inside the given row, so the same id name in another layout does not clash.
 */
package databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.lordenor.buchfreund.R;

/**
 * View binding of a book in the result and wishlist list (layout item_book).
 */
public final class ItemBookBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout root;

    @NonNull
    public final ImageView coverImage;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final TextView authorText;

    @NonNull
    public final TextView priceText;

    /** Marks a new book (data source 2). */
    @NonNull
    public final TextView badge;

    @NonNull
    public final ProgressBar progress;

    private ItemBookBinding(@NonNull ConstraintLayout root, @NonNull ImageView coverImage,
            @NonNull TextView titleText, @NonNull TextView authorText, @NonNull TextView priceText,
            @NonNull TextView badge, @NonNull ProgressBar progress) {
        this.root = root;
        this.coverImage = coverImage;
        this.titleText = titleText;
        this.authorText = authorText;
        this.priceText = priceText;
        this.badge = badge;
        this.progress = progress;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    /** Looks up the views of layout item_book; a missing one is reported by its id name. */
    @NonNull
    public static ItemBookBinding bind(@NonNull View view) {
        // A root that is not a ConstraintLayout fails the cast. Children are found in argument
        // order, so the first absent id from cover_image onward is the one reported.
        return new ItemBookBinding((ConstraintLayout) view, require(view, R.id.cover_image),
                require(view, R.id.title_text), require(view, R.id.author_text), require(view, R.id.price_text),
                require(view, R.id.badge), require(view, R.id.progress));
    }

    /**
     * The found child is returned untyped and cast to the constructor's parameter type in bind. A
     * view of the wrong class under a listed id therefore throws ClassCastException there.
     */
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
