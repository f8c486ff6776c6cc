/*
 * Holds the views of the seller's answer screen as final fields, so the screen's code can reach
 * them without repeated lookups. Nothing is looked up here: the constructor only stores the nine
 * views it is given. The caller must pass each view in parameter order, and a swapped pair of
 * views with the same type, such as the two buttons or the four text views, still compiles but
 * wires the wrong view.
 */
package app.databinding;

import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

/**
 * View binding of the seller's answer to an enquiry (layout fragment_seller_direct_contact_details): the
 * enquiry, the media the customer asked for, and the answer. DirectContactDetailsFragment looks the views up
 * itself and hands them over in this order.
 */
public final class AnswerFormBinding implements ViewBinding {
    @NonNull
    public final ScrollView root;

    @NonNull
    public final Button buttonSendAnswer;

    @NonNull
    public final Button buttonShowArticle;

    @NonNull
    public final EditText editTextAnswer;

    @NonNull
    public final RecyclerView recyclerViewMedia;

    @NonNull
    public final TextView textViewArticle;

    @NonNull
    public final TextView textViewCustomerQuestion;

    @NonNull
    public final TextView textViewDateOfRequest;

    @NonNull
    public final TextView textViewMediaWanted;

    public AnswerFormBinding(@NonNull ScrollView root, @NonNull Button buttonSendAnswer,
            @NonNull Button buttonShowArticle, @NonNull EditText editTextAnswer,
            @NonNull RecyclerView recyclerViewMedia, @NonNull TextView textViewArticle,
            @NonNull TextView textViewCustomerQuestion, @NonNull TextView textViewDateOfRequest,
            @NonNull TextView textViewMediaWanted) {
        this.root = root;
        this.buttonSendAnswer = buttonSendAnswer;
        this.buttonShowArticle = buttonShowArticle;
        this.editTextAnswer = editTextAnswer;
        this.recyclerViewMedia = recyclerViewMedia;
        this.textViewArticle = textViewArticle;
        this.textViewCustomerQuestion = textViewCustomerQuestion;
        this.textViewDateOfRequest = textViewDateOfRequest;
        this.textViewMediaWanted = textViewMediaWanted;
    }

    /**
     * Returns the ScrollView passed in, typed as ScrollView rather than View, so callers need no
     * cast.
     */
    @Override
    @NonNull
    public ScrollView getRoot() {
        return root;
    }
}
