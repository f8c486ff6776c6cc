/*
 * Holds the seller search form's root and six views as public final fields, taken from a caller
 * that has already found them. Nothing here searches the layout or fails on a missing view.
 */
package databinding;

import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

/**
 * View binding of the seller's stock search form (layout fragment_seller_search). SellerSearchFragment looks
 * the views up itself and hands them over in this order.
 */
public final class SellerSearchBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout root;

    @NonNull
    public final Button buttonClearSearch;

    @NonNull
    public final Button buttonSearch;

    @NonNull
    public final EditText editTextAuthor;

    @NonNull
    public final EditText editTextOrderNo;

    @NonNull
    public final EditText editTextStoragePlace;

    @NonNull
    public final EditText editTextTitle;

    /**
     * The two Buttons and the four EditTexts are matched only by position. Swapping editTextAuthor
     * with editTextTitle, for instance, compiles and links the wrong field.
     */
    public SellerSearchBinding(@NonNull ConstraintLayout root, @NonNull Button buttonClearSearch,
            @NonNull Button buttonSearch, @NonNull EditText editTextAuthor, @NonNull EditText editTextOrderNo,
            @NonNull EditText editTextStoragePlace, @NonNull EditText editTextTitle) {
        this.root = root;
        this.buttonClearSearch = buttonClearSearch;
        this.buttonSearch = buttonSearch;
        this.editTextAuthor = editTextAuthor;
        this.editTextOrderNo = editTextOrderNo;
        this.editTextStoragePlace = editTextStoragePlace;
        this.editTextTitle = editTextTitle;
    }

    /**
     * Returns the ConstraintLayout given first to the constructor.
     */
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }
}
