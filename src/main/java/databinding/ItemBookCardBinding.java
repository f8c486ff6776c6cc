/*
 * Holds the views of a book card so a caller can fill its cover, texts and marker by field.
 * inflate creates the card, attaches it only when asked, and passes it to the private bind. bind
 * finds the five children by id and stores them through the private constructor, so inflate is the
 * only way to obtain an instance. The fields are final, so a card reused for another book keeps
 * the same views and only their contents change.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.lordenor.buchfreund.R;

/**
 * View binding of a book card in a horizontal list (layout item_book_card): cover, title, author, price
 * and the marker for new books. Used by the start page and the seller page.
 */
public final class ItemBookCardBinding implements ViewBinding {
    @NonNull
    public final LinearLayout root;

    @NonNull
    public final ImageView imageViewBook;

    @NonNull
    public final TextView textViewTitle;

    @NonNull
    public final TextView textViewAuthor;

    @NonNull
    public final TextView textViewPrice;

    @NonNull
    public final TextView newUsedIndicator;

    private ItemBookCardBinding(@NonNull LinearLayout root, @NonNull ImageView imageViewBook,
            @NonNull TextView textViewTitle, @NonNull TextView textViewAuthor, @NonNull TextView textViewPrice,
            @NonNull TextView newUsedIndicator) {
        this.root = root;
        this.imageViewBook = imageViewBook;
        this.textViewTitle = textViewTitle;
        this.textViewAuthor = textViewAuthor;
        this.textViewPrice = textViewPrice;
        this.newUsedIndicator = newUsedIndicator;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static ItemBookCardBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflating without attaching lets parent supply layout params while the attach decision
        // stays with the caller. If attachToParent is true, parent must be non-null, as addView is
        // called on it.
        View view = inflater.inflate(R.layout.item_book_card, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    /** Looks up the views of layout item_book_card; a missing one is reported by its id name. */
    @NonNull
    private static ItemBookCardBinding bind(@NonNull View view) {
        // The card's root must be a LinearLayout. The children are resolved left to right, so the
        // first absent id in this order is the one named in the exception.
        return new ItemBookCardBinding((LinearLayout) view, require(view, R.id.imageView_book),
                require(view, R.id.textView_title), require(view, R.id.textView_author),
                require(view, R.id.textView_price), require(view, R.id.new_used_indicator));
    }

    /**
     * Searches the descendants of view, never view itself, and throws NullPointerException with
     * the id's resource name when nothing matches.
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
