/*
 * Holds the account popup's views as public final fields, set once by a constructor whose caller
 * has already looked them up. Nothing here searches the layout or checks for missing views.
 * getRoot only returns the first constructor argument.
 */
package databinding;

import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

/**
 * View binding of the account popup on the start page (layout popup_account). StartLayoutClickListener3
 * looks the views up itself and hands them over in this order.
 */
public final class PopupAccountBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout root;

    @NonNull
    public final Button buttonAddressBook;

    @NonNull
    public final Button buttonDeleteAccount;

    @NonNull
    public final Button buttonLogout;

    @NonNull
    public final Button buttonMessages;

    @NonNull
    public final Button buttonPriceSuggestions;

    /** button_seller_logout, shown while a seller key is stored. */
    @NonNull
    public final Button sellerButton;

    @NonNull
    public final Button buttonSellerMenu;

    /** The root itself (id layout_popup_account). */
    @NonNull
    public final ConstraintLayout layoutPopupAccount;

    @NonNull
    public final TextView textViewEmail;

    @NonNull
    public final TextView textViewUsername;

    /**
     * Seven Button parameters run one after another and are matched only by position, so passing
     * buttonLogout in the place of buttonMessages compiles and wires the wrong button. The two
     * ConstraintLayout parameters, first and ninth, are told apart the same way.
     */
    public PopupAccountBinding(@NonNull ConstraintLayout root, @NonNull Button buttonAddressBook,
            @NonNull Button buttonDeleteAccount, @NonNull Button buttonLogout, @NonNull Button buttonMessages,
            @NonNull Button buttonPriceSuggestions, @NonNull Button sellerButton, @NonNull Button buttonSellerMenu,
            @NonNull ConstraintLayout layoutPopupAccount, @NonNull TextView textViewEmail,
            @NonNull TextView textViewUsername) {
        this.root = root;
        this.buttonAddressBook = buttonAddressBook;
        this.buttonDeleteAccount = buttonDeleteAccount;
        this.buttonLogout = buttonLogout;
        this.buttonMessages = buttonMessages;
        this.buttonPriceSuggestions = buttonPriceSuggestions;
        this.sellerButton = sellerButton;
        this.buttonSellerMenu = buttonSellerMenu;
        this.layoutPopupAccount = layoutPopupAccount;
        this.textViewEmail = textViewEmail;
        this.textViewUsername = textViewUsername;
    }

    /**
     * Returns the root given to the constructor, narrowed from ViewBinding's View to
     * ConstraintLayout.
     */
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }
}
