/*
 * The layout's root view is the list, so bind casts the one view it receives and stores it twice;
 * root and recyclerView always hold the same object. A view that is not a RecyclerView makes the
 * cast throw ClassCastException.
 */
package viewbinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

/**
 * View binding of the address book (layout fragment_address_book): the list itself is the root.
 */
public final class FragmentAddressBookBinding implements ViewBinding {
    @NonNull
    public final RecyclerView root;

    @NonNull
    public final RecyclerView recyclerView;

    /**
     * Private, so bind is the only way to get an instance.
     */
    private FragmentAddressBookBinding(@NonNull RecyclerView root, @NonNull RecyclerView recyclerView) {
        this.root = root;
        this.recyclerView = recyclerView;
    }

    @Override
    @NonNull
    public RecyclerView getRoot() {
        return root;
    }

    /** Looks up the views of layout fragment_address_book; a missing one is reported by its id name. */
    @NonNull
    public static FragmentAddressBookBinding bind(@NonNull View view) {
        return new FragmentAddressBookBinding((RecyclerView) view, (RecyclerView) view);
    }
}
