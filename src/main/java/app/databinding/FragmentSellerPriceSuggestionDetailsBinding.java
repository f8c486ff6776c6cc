/*
 * Binds an already inflated price offer view. There is no inflate here, so the caller inflates the
 * layout itself and passes its root to bind. bind casts the root to ScrollView, looks up each of
 * the ten child views by id through require, and hands them to the private constructor in
 * parameter order. It fails with an exception if any view is absent.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.lordenor.buchfreund.R;

/**
 * View binding of a customer's price offer as the seller sees it (layout
 * fragment_seller_price_suggestion_details): the offer, and the seller's price and message to accept or reject it.
 */
public final class FragmentSellerPriceSuggestionDetailsBinding implements ViewBinding {
    @NonNull
    public final ScrollView root;

    @NonNull
    public final TextView textViewArticle;

    @NonNull
    public final Button buttonShowArticle;

    @NonNull
    public final TextView textViewPrice;

    @NonNull
    public final TextView textViewUserPrice;

    @NonNull
    public final TextView textViewExpiresOn;

    @NonNull
    public final TextView textViewUserMessage;

    @NonNull
    public final EditText editTextAcceptedPrice;

    @NonNull
    public final EditText editTextSellerMessage;

    @NonNull
    public final Button buttonAccept;

    @NonNull
    public final Button buttonReject;

    /**
     * Private, so bind is the only way to build this binding.
     */
    private FragmentSellerPriceSuggestionDetailsBinding(@NonNull ScrollView root, @NonNull TextView textViewArticle,
            @NonNull Button buttonShowArticle, @NonNull TextView textViewPrice, @NonNull TextView textViewUserPrice,
            @NonNull TextView textViewExpiresOn, @NonNull TextView textViewUserMessage,
            @NonNull EditText editTextAcceptedPrice, @NonNull EditText editTextSellerMessage,
            @NonNull Button buttonAccept, @NonNull Button buttonReject) {
        this.root = root;
        this.textViewArticle = textViewArticle;
        this.buttonShowArticle = buttonShowArticle;
        this.textViewPrice = textViewPrice;
        this.textViewUserPrice = textViewUserPrice;
        this.textViewExpiresOn = textViewExpiresOn;
        this.textViewUserMessage = textViewUserMessage;
        this.editTextAcceptedPrice = editTextAcceptedPrice;
        this.editTextSellerMessage = editTextSellerMessage;
        this.buttonAccept = buttonAccept;
        this.buttonReject = buttonReject;
    }

    @Override
    @NonNull
    public ScrollView getRoot() {
        return root;
    }

    /** Looks up the views of layout fragment_seller_price_suggestion_details; a missing one is reported by its id name. */
    @NonNull
    public static FragmentSellerPriceSuggestionDetailsBinding bind(@NonNull View view) {
        // Public because it is the only entry point. A root that is not a ScrollView throws
        // ClassCastException before any lookup. textView_price and textView_user_price, and
        // editText_accepted_price and editText_seller_message, are neighbours of the same type, so
        // swapping either pair compiles but binds the wrong view.
        return new FragmentSellerPriceSuggestionDetailsBinding((ScrollView) view,
                require(view, R.id.textView_article), require(view, R.id.button_show_article),
                require(view, R.id.textView_price), require(view, R.id.textView_user_price),
                require(view, R.id.textView_expires_on), require(view, R.id.textView_user_message),
                require(view, R.id.editText_accepted_price), require(view, R.id.editText_seller_message),
                require(view, R.id.button_accept), require(view, R.id.button_reject));
    }

    @NonNull
    private static <T extends View> T require(@NonNull View view, int id) {
        // Searches below the root; a null here becomes a NullPointerException naming the id, for
        // example the resource name of R.id.button_reject.
        T child = ViewBindings.findChildViewById(view, id);
        if (child == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + view.getResources().getResourceName(id));
        }
        return child;
    }
}
