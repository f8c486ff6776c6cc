/*
 * Exposes the views of one price suggestion row by field: cover, texts for book, condition, price,
 * shipping, expiry and status, and the cart button. The caller inflates the row and passes its
 * root to the public bind. bind resolves all eleven children by id and hands them to the private
 * constructor, so bind is the only way to create an instance. The fields are final, so each
 * binding stays tied to the row it was built from, and filling a row means only setting contents
 * on these fixed views.
 */
package databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.lordenor.buchfreund.R;

/**
 * View binding of one of the customer's price suggestions (layout item_price_suggestion): the book, the
 * suggested price, its expiry and status, and the button that puts an accepted offer into the cart.
 */
public final class ItemPriceSuggestionBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout root;

    @NonNull
    public final Button buttonAddToCart;

    @NonNull
    public final ImageView imageView;

    @NonNull
    public final TextView textTitle;

    @NonNull
    public final TextView textAuthor;

    @NonNull
    public final TextView textInsertDate;

    @NonNull
    public final TextView textCondition;

    @NonNull
    public final TextView textPrice;

    @NonNull
    public final TextView textShipping;

    @NonNull
    public final TextView textExpiration;

    @NonNull
    public final TextView textStatus;

    @NonNull
    public final TextView textDataSourceNew;

    /**
     * Private, so only bind builds an instance. Each argument goes into the final field of the
     * same name, and the argument order must match the order in which bind resolves the ids,
     * because ten parameters share the type TextView.
     */
    private ItemPriceSuggestionBinding(@NonNull ConstraintLayout root, @NonNull Button buttonAddToCart,
            @NonNull ImageView imageView, @NonNull TextView textTitle, @NonNull TextView textAuthor,
            @NonNull TextView textInsertDate, @NonNull TextView textCondition, @NonNull TextView textPrice,
            @NonNull TextView textShipping, @NonNull TextView textExpiration, @NonNull TextView textStatus,
            @NonNull TextView textDataSourceNew) {
        this.root = root;
        this.buttonAddToCart = buttonAddToCart;
        this.imageView = imageView;
        this.textTitle = textTitle;
        this.textAuthor = textAuthor;
        this.textInsertDate = textInsertDate;
        this.textCondition = textCondition;
        this.textPrice = textPrice;
        this.textShipping = textShipping;
        this.textExpiration = textExpiration;
        this.textStatus = textStatus;
        this.textDataSourceNew = textDataSourceNew;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    /** Looks up the views of layout item_price_suggestion; a missing one is reported by its id name. */
    @NonNull
    public static ItemPriceSuggestionBinding bind(@NonNull View view) {
        // The root must be a ConstraintLayout, or the cast throws ClassCastException before any
        // lookup. Ids are resolved in argument order, from button_add_to_cart to
        // text_data_source_new, and the first absent one ends the lookup with its name in the
        // exception.
        return new ItemPriceSuggestionBinding((ConstraintLayout) view, require(view, R.id.button_add_to_cart),
                require(view, R.id.imageView), require(view, R.id.text_title), require(view, R.id.text_author),
                require(view, R.id.text_insert_date), require(view, R.id.text_condition),
                require(view, R.id.text_price), require(view, R.id.text_shipping),
                require(view, R.id.text_expiration), require(view, R.id.text_status),
                require(view, R.id.text_data_source_new));
    }

    /**
     * findChildViewById walks the children of view and returns the first match found below any of
     * them. A null result means the id is absent from the row and becomes a NullPointerException
     * naming it.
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
