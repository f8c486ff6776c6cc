/*
 * Holds the text views of a cart header row so callers can fill seller, location, article count
 * and the data source mark without looking them up. The caller inflates the row and passes its
 * root to the public bind. bind finds the four TextViews by id and builds the binding through the
 * private constructor.
 */
package databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.lordenor.buchfreund.R;

/**
 * View binding of the header row of one seller's cart (layout item_shopping_cart_header).
 */
public final class HeaderBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout root;

    @NonNull
    public final TextView textViewArticleAmount;

    @NonNull
    public final TextView textViewSeller;

    @NonNull
    public final TextView textViewSellerLocation;

    @NonNull
    public final TextView textViewDataSourceNew;

    private HeaderBinding(@NonNull ConstraintLayout root, @NonNull TextView textViewArticleAmount,
            @NonNull TextView textViewSeller, @NonNull TextView textViewSellerLocation,
            @NonNull TextView textViewDataSourceNew) {
        this.root = root;
        this.textViewArticleAmount = textViewArticleAmount;
        this.textViewSeller = textViewSeller;
        this.textViewSellerLocation = textViewSellerLocation;
        this.textViewDataSourceNew = textViewDataSourceNew;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    /** Looks up the views of layout item_shopping_cart_header; a missing one is reported by its id name. */
    @NonNull
    public static HeaderBinding bind(@NonNull View view) {
        // The root must be a ConstraintLayout. The ids are checked in argument order, so with
        // several missing, textView_article_amount is reported first if it is absent.
        return new HeaderBinding((ConstraintLayout) view, require(view, R.id.textView_article_amount),
                require(view, R.id.textView_seller), require(view, R.id.textView_seller_location),
                require(view, R.id.textView_data_source_new));
    }

    /**
     * Returns the child found under id, searching only below view. A null result becomes a
     * NullPointerException whose message gives the id's resource name.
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
