/*
 * Inflates the book details layout and collects its views into final fields. inflate creates the
 * view tree, optionally attaches it, and passes it to bind. bind fetches each child view by id
 * through require and hands them to the private constructor in parameter order. Every view is
 * checked before the binding is created, so a caller gets either a complete binding or an
 * exception.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.lordenor.buchfreund.R;

/**
 * View binding of a book's details (layout fragment_book_details): pictures, title, author, details,
 * condition, description, price and shipping, the seller, and the buttons to buy, suggest a price or ask the
 * seller.
 */
public final class BookDetailsBinding implements ViewBinding {
    @NonNull
    public final ScrollView root;

    @NonNull
    public final RecyclerView recyclerViewImages;

    @NonNull
    public final TextView textViewTitle;

    @NonNull
    public final TextView textViewAuthor;

    @NonNull
    public final TextView textViewDetails;

    @NonNull
    public final TextView textViewCondition;

    @NonNull
    public final TextView descriptionText;

    /** Shows the whole description or its first three lines. */
    @NonNull
    public final TextView descriptionToggle;

    @NonNull
    public final TextView textViewPrice;

    @NonNull
    public final TextView textViewShipping;

    @NonNull
    public final TextView textViewSeller;

    /** The seller's holiday notice, if any. */
    @NonNull
    public final TextView textViewHoliday;

    @NonNull
    public final Button buttonAddToCart;

    @NonNull
    public final Button buttonPriceSuggestion;

    @NonNull
    public final Button buttonContactSeller;

    /**
     * Private, so a binding can only come from inflate by way of bind.
     */
    private BookDetailsBinding(@NonNull ScrollView root, @NonNull RecyclerView recyclerViewImages,
            @NonNull TextView textViewTitle, @NonNull TextView textViewAuthor, @NonNull TextView textViewDetails,
            @NonNull TextView textViewCondition, @NonNull TextView descriptionText,
            @NonNull TextView descriptionToggle, @NonNull TextView textViewPrice, @NonNull TextView textViewShipping,
            @NonNull TextView textViewSeller, @NonNull TextView textViewHoliday, @NonNull Button buttonAddToCart,
            @NonNull Button buttonPriceSuggestion, @NonNull Button buttonContactSeller) {
        this.root = root;
        this.recyclerViewImages = recyclerViewImages;
        this.textViewTitle = textViewTitle;
        this.textViewAuthor = textViewAuthor;
        this.textViewDetails = textViewDetails;
        this.textViewCondition = textViewCondition;
        this.descriptionText = descriptionText;
        this.descriptionToggle = descriptionToggle;
        this.textViewPrice = textViewPrice;
        this.textViewShipping = textViewShipping;
        this.textViewSeller = textViewSeller;
        this.textViewHoliday = textViewHoliday;
        this.buttonAddToCart = buttonAddToCart;
        this.buttonPriceSuggestion = buttonPriceSuggestion;
        this.buttonContactSeller = buttonContactSeller;
    }

    @Override
    @NonNull
    public ScrollView getRoot() {
        return root;
    }

    /**
     * The layout is inflated without attaching and then added by hand, so the binding's root is
     * always the inflated ScrollView while parent still supplies the layout parameters. When
     * attachToParent is true, parent must not be null, because addView is called on it directly.
     */
    @NonNull
    public static BookDetailsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View view = inflater.inflate(R.layout.fragment_book_details, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    /** Looks up the views of layout fragment_book_details; a missing one is reported by its id name. */
    @NonNull
    private static BookDetailsBinding bind(@NonNull View view) {
        // The root itself is cast to ScrollView, so the layout's top element must be one, or this
        // throws ClassCastException before any lookup. Each require call takes its view type from
        // the matching constructor parameter, so a view of another class under that id also fails
        // with ClassCastException. The ids must stay in the same order as the parameters: the
        // seven text views after the images are all TextViews, so a swap compiles and shows the
        // wrong text.
        return new BookDetailsBinding((ScrollView) view, require(view, R.id.recyclerView_images),
                require(view, R.id.textView_title), require(view, R.id.textView_author),
                require(view, R.id.textView_details), require(view, R.id.textView_condition),
                require(view, R.id.description_text), require(view, R.id.description_toggle),
                require(view, R.id.textView_price), require(view, R.id.textView_shipping),
                require(view, R.id.textView_seller), require(view, R.id.textView_holiday),
                require(view, R.id.button_add_to_cart), require(view, R.id.button_price_suggestion),
                require(view, R.id.button_contact_seller));
    }

    @NonNull
    private static <T extends View> T require(@NonNull View view, int id) {
        // findChildViewById searches below the given root and yields null when no view there has
        // this id.
        T child = ViewBindings.findChildViewById(view, id);
        if (child == null) {
            // The message gives the id's resource name rather than its number, for example the
            // name of R.id.textView_holiday, so a layout that lacks a view is easy to spot in a
            // crash log.
            throw new NullPointerException("Missing required view with ID: "
                    + view.getResources().getResourceName(id));
        }
        return child;
    }
}
