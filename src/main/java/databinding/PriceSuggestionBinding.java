/*
 * Inflates layout price_suggestion and wraps its root ScrollView with the six views beneath it.
 * inflate always tells the inflater not to attach, adds the view to the parent itself when asked,
 * and then runs bind, so in both cases the binding is rooted at the inflated ScrollView. bind
 * looks up each child through require, which throws on the first missing id. The private
 * constructor keeps bind as the only way to build a binding.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.lordenor.buchfreund.R;

/**
 * View binding of the answer to a price suggestion (layout price_suggestion): a status box with title and
 * message, the price and shipping, and the button that puts an accepted offer into the cart.
 */
public final class PriceSuggestionBinding implements ViewBinding {
    @NonNull
    public final ScrollView root;

    @NonNull
    public final LinearLayout layoutStatus;

    @NonNull
    public final TextView textViewTitle;

    @NonNull
    public final TextView textViewMessage;

    @NonNull
    public final TextView textViewPrice;

    @NonNull
    public final TextView textViewShipping;

    @NonNull
    public final Button buttonAddToCart;

    private PriceSuggestionBinding(@NonNull ScrollView root, @NonNull LinearLayout layoutStatus,
            @NonNull TextView textViewTitle, @NonNull TextView textViewMessage, @NonNull TextView textViewPrice,
            @NonNull TextView textViewShipping, @NonNull Button buttonAddToCart) {
        this.root = root;
        this.layoutStatus = layoutStatus;
        this.textViewTitle = textViewTitle;
        this.textViewMessage = textViewMessage;
        this.textViewPrice = textViewPrice;
        this.textViewShipping = textViewShipping;
        this.buttonAddToCart = buttonAddToCart;
    }

    @Override
    @NonNull
    public ScrollView getRoot() {
        return root;
    }

    @NonNull
    public static PriceSuggestionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Passing parent with attachToRoot false still lets the inflater build layout params for
        // the root from parent. Inflating with attach set to true would return parent instead,
        // which bind could not cast to ScrollView.
        View view = inflater.inflate(R.layout.price_suggestion, parent, false);
        if (attachToParent) {
            // Attaching after inflation adds the ScrollView as the parent's last child.
            parent.addView(view);
        }
        return bind(view);
    }

    /** Looks up the views of layout price_suggestion; a missing one is reported by its id name. */
    @NonNull
    private static PriceSuggestionBinding bind(@NonNull View view) {
        return new PriceSuggestionBinding((ScrollView) view, require(view, R.id.layout_status),
                require(view, R.id.textView_title), require(view, R.id.textView_message),
                require(view, R.id.textView_price), require(view, R.id.textView_shipping),
                require(view, R.id.button_add_to_cart));
    }

    @NonNull
    private static <T extends View> T require(@NonNull View view, int id) {
        // Only descendants of view are searched. A match whose type differs from the constructor
        // parameter fails with a ClassCastException in bind.
        T child = ViewBindings.findChildViewById(view, id);
        if (child == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + view.getResources().getResourceName(id));
        }
        return child;
    }
}
