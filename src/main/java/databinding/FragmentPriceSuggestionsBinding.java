/*
 * Maps the price suggestions screen's root and three children to final fields for typed access.
 * The caller inflates the layout and passes its root to bind. bind finds the refresh container,
 * the list and the empty note by id and builds the binding through the private constructor.
 */
package databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.lordenor.buchfreund.R;

/**
 * View binding of the customer's own price suggestions (layout fragment_price_suggestions): the list under a
 * swipe-to-refresh and the note shown while there are none.
 */
public final class FragmentPriceSuggestionsBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout root;

    @NonNull
    public final SwipeRefreshLayout swiperefresh;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final TextView textViewNoPriceSuggestions;

    private FragmentPriceSuggestionsBinding(@NonNull ConstraintLayout root, @NonNull SwipeRefreshLayout swiperefresh,
            @NonNull RecyclerView recyclerView, @NonNull TextView textViewNoPriceSuggestions) {
        this.root = root;
        this.swiperefresh = swiperefresh;
        this.recyclerView = recyclerView;
        this.textViewNoPriceSuggestions = textViewNoPriceSuggestions;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    /** Looks up the views of layout fragment_price_suggestions; a missing one is reported by its id name. */
    @NonNull
    public static FragmentPriceSuggestionsBinding bind(@NonNull View view) {
        // A root that is not a ConstraintLayout fails the cast. The RecyclerView is looked up from
        // the root rather than from swiperefresh, so it is found wherever it sits below the root.
        return new FragmentPriceSuggestionsBinding((ConstraintLayout) view, require(view, R.id.swiperefresh),
                require(view, R.id.recyclerView), require(view, R.id.textView_no_price_suggestions));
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
