/*
 * Inflates one message row and binds its four text views in a single pass. The constructor and
 * bind are private, so inflate is the only way to get a binding. Each view is looked up once, so a
 * list adapter can keep the binding per row instead of searching on every bind.
 */
package de.lordenor.buchfreund.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.lordenor.buchfreund.R;

/**
 * View binding of one of the customer's messages (layout item_message): article, date, question and the
 * seller's answer.
 */
public final class ItemMessageBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout root;

    @NonNull
    public final TextView textViewArticle;

    @NonNull
    public final TextView textViewDate;

    @NonNull
    public final TextView textViewQuestion;

    @NonNull
    public final TextView textViewAnswer;

    private ItemMessageBinding(@NonNull ConstraintLayout root, @NonNull TextView textViewArticle,
            @NonNull TextView textViewDate, @NonNull TextView textViewQuestion, @NonNull TextView textViewAnswer) {
        this.root = root;
        this.textViewArticle = textViewArticle;
        this.textViewDate = textViewDate;
        this.textViewQuestion = textViewQuestion;
        this.textViewAnswer = textViewAnswer;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    @NonNull
    public static ItemMessageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The parent is passed but not attached, so the row gets layout parameters that fit that
        // parent. A RecyclerView adapter must pass false and let the list add the row itself.
        View view = inflater.inflate(R.layout.item_message, parent, false);
        // With true, parent must be non-null, because the row is then added to it directly.
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    /** Looks up the views of layout item_message; a missing one is reported by its id name. */
    @NonNull
    private static ItemMessageBinding bind(@NonNull View view) {
        // The inflated root must be a ConstraintLayout; any missing id stops the bind with an
        // exception that names it.
        return new ItemMessageBinding((ConstraintLayout) view, require(view, R.id.textView_article),
                require(view, R.id.textView_date), require(view, R.id.textView_question),
                require(view, R.id.textView_answer));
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
