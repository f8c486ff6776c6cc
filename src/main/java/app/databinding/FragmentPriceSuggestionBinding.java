/*
 * Inflates the price suggestion form and gathers its views into final fields. inflate produces the
 * view tree and hands it to bind. bind looks up each of the nine child views by id through require
 * and passes them, with the root cast to ScrollView, to the private constructor in parameter
 * order. A single missing view aborts the whole bind, so no partly filled binding is ever
 * returned.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.lordenor.buchfreund.R;

/**
 * View binding of the form to suggest a price for a book (layout fragment_price_suggestion): the book's
 * condition, price and shipping, the suggested price, how long the offer stands, and an optional message.
 */
public final class FragmentPriceSuggestionBinding implements ViewBinding {
    @NonNull
    public final ScrollView root;

    @NonNull
    public final TextView textViewCondition;

    @NonNull
    public final TextView textViewPrice;

    @NonNull
    public final TextView textViewShipping;

    @NonNull
    public final EditText editTextPrice;

    @NonNull
    public final Spinner spinnerExpiration;

    @NonNull
    public final Button buttonToggleMessage;

    @NonNull
    public final EditText editTextMessage;

    @NonNull
    public final Button buttonClose;

    @NonNull
    public final Button buttonSend;

    /**
     * Private, so bindings come only from inflate.
     */
    private FragmentPriceSuggestionBinding(@NonNull ScrollView root, @NonNull TextView textViewCondition,
            @NonNull TextView textViewPrice, @NonNull TextView textViewShipping, @NonNull EditText editTextPrice,
            @NonNull Spinner spinnerExpiration, @NonNull Button buttonToggleMessage,
            @NonNull EditText editTextMessage, @NonNull Button buttonClose, @NonNull Button buttonSend) {
        this.root = root;
        this.textViewCondition = textViewCondition;
        this.textViewPrice = textViewPrice;
        this.textViewShipping = textViewShipping;
        this.editTextPrice = editTextPrice;
        this.spinnerExpiration = spinnerExpiration;
        this.buttonToggleMessage = buttonToggleMessage;
        this.editTextMessage = editTextMessage;
        this.buttonClose = buttonClose;
        this.buttonSend = buttonSend;
    }

    @Override
    @NonNull
    public ScrollView getRoot() {
        return root;
    }

    /**
     * Inflates without attaching and then adds the view to parent only if asked, so the binding's
     * root is always the form's own ScrollView. parent may be null only when attachToParent is
     * false.
     */
    @NonNull
    public static FragmentPriceSuggestionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View view = inflater.inflate(R.layout.fragment_price_suggestion, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    /** Looks up the views of layout fragment_price_suggestion; a missing one is reported by its id name. */
    @NonNull
    private static FragmentPriceSuggestionBinding bind(@NonNull View view) {
        // Arguments must stay in the same order as the constructor's parameters. The three
        // TextViews after the root, and the two Buttons at the end, share their types, so a swap
        // compiles and binds the wrong view; a view of the wrong class under an id throws
        // ClassCastException.
        return new FragmentPriceSuggestionBinding((ScrollView) view, require(view, R.id.textView_condition),
                require(view, R.id.textView_price), require(view, R.id.textView_shipping),
                require(view, R.id.editText_price), require(view, R.id.spinner_expiration),
                require(view, R.id.button_toggle_message), require(view, R.id.editText_message),
                require(view, R.id.button_close), require(view, R.id.button_send));
    }

    @NonNull
    private static <T extends View> T require(@NonNull View view, int id) {
        // Yields null when no view below the root has this id; require turns that into a
        // NullPointerException naming the id resource, for example the name of
        // R.id.spinner_expiration.
        T child = ViewBindings.findChildViewById(view, id);
        if (child == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + view.getResources().getResourceName(id));
        }
        return child;
    }
}
