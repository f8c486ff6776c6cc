/*
 * A pure holder for the enquiry list's root, the list, the SwipeRefreshLayout and
 * textViewNoUserRequests; nothing is inflated or looked up here.
 */
package databinding;

import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

/**
 * View binding of the seller's enquiry list (layout fragment_seller_direct_contacts). DirectContactsFragment
 * looks the views up itself and hands them over in this order.
 */
public final class DirectContactsBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout root;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final SwipeRefreshLayout swipeRefresh;

    @NonNull
    public final TextView textViewNoUserRequests;

    /**
     * The four views are stored as passed, with no null or nesting checks. The binding itself
     * never changes the visibility of recyclerView or textViewNoUserRequests.
     */
    public DirectContactsBinding(@NonNull ConstraintLayout root, @NonNull RecyclerView recyclerView,
            @NonNull SwipeRefreshLayout swipeRefresh, @NonNull TextView textViewNoUserRequests) {
        this.root = root;
        this.recyclerView = recyclerView;
        this.swipeRefresh = swipeRefresh;
        this.textViewNoUserRequests = textViewNoUserRequests;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }
}
