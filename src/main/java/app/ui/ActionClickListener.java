/*
 * Runs one of four click actions chosen by type, and casts the three constructor arguments
 * differently for each one. Types 0 and 1 take the trimmed email from a forgot-password dialog and
 * check it. They show a progress dialog that cannot be cancelled, enqueue a password reset request
 * through ApiClient and close the input dialog. The two types differ only in the host fragment and
 * the callback class. Type 2 looks for a cart item's book in the first stored wishlist and opens
 * an edit dialog whose buttons carry the result of that search; any other type asks for
 * confirmation before logging the seller out.
 */
package app.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.Editable;
import android.util.Patterns;
import android.view.View;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import app.binding.DialogForgotPasswordBinding;
import databinding.PopupAccountBinding;

import de.lordenor.buchfreund.R;
import de.lordenor.buchfreund.ShoppingCartListFragment;
import de.lordenor.buchfreund.StartLayoutFragment;
import de.lordenor.buchfreund.model.CartItem;
import de.lordenor.buchfreund.model.PasswordResetRequest;
import de.lordenor.buchfreund.model.Wishlist;
import de.lordenor.buchfreund.model.WishlistItem;

import java.util.Iterator;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class ActionClickListener implements View.OnClickListener {
    // Selects which of the click handlers below this instance runs.
    public final int type;
    /**
     * What first, second and third hold depends on type, and onClick casts them without checks. A
     * combination that does not fit the type fails with ClassCastException.
     */
    public final Object first;
    public final Object second;
    public final Object third;

    public ActionClickListener(Object obj, Object obj2, Object obj3, int i) {
        this.type = i;
        this.first = obj;
        this.second = obj2;
        this.third = obj3;
    }

    @Override
    public final void onClick(View view) {
        Object obj = this.third;
        Object obj2 = this.second;
        Object obj3 = this.first;
        boolean inWishlist = false;
        // This empty sequence stands in when the edit text returns null text, so trim never
        // receives null.
        CharSequence sequence = "";
        switch (this.type) {
            case 0:
                DialogForgotPasswordBinding uploadsBinding = (DialogForgotPasswordBinding) obj3;
                AccountFragment accountFragment = (AccountFragment) obj2;
                Dialog alertDialog = (AlertDialog) obj;
                Editable text = ((TextInputEditText) uploadsBinding.emailEditText).getText();
                String obj4 = StringsKt.trim(text != null ? text : sequence).toString();
                // Only a trimmed string that matches Android's email pattern is sent. Otherwise
                // the field layout shows an error, and the dialog stays open so the address can be
                // corrected.
                if (Patterns.EMAIL_ADDRESS.matcher(obj4).matches()) {
                    // The progress dialog is handed to the callback below, so the response handler
                    // can reach it.
                    AlertDialog show = new android.app.AlertDialog.Builder(accountFragment.getContext()).setView(R.layout.dialog_progress).setCancelable(false).show();
                    PasswordResetRequest request = new PasswordResetRequest(obj4);
                    ApiClient.INSTANCE.getService().requestPasswordReset(request).enqueue(new AccountPasswordResetCallback(accountFragment, show));
                    // The input dialog closes right after the request is enqueued. The call runs
                    // asynchronously, so its outcome is handled only in the callback.
                    alertDialog.dismiss();
                    return;
                }
                ((TextInputLayout) uploadsBinding.emailLayout).setError(accountFragment.getString(R.string.invalid_email_address));
                return;
            case 1:
                // This is the same flow as type 0, but the host is LoginFragment and
                // PasswordResetCallback finishes the request.
                DialogForgotPasswordBinding uploadsBinding2 = (DialogForgotPasswordBinding) obj3;
                LoginFragment loginFragment = (LoginFragment) obj2;
                Dialog alertDialog2 = (AlertDialog) obj;
                Editable text2 = ((TextInputEditText) uploadsBinding2.emailEditText).getText();
                String obj5 = StringsKt.trim(text2 != null ? text2 : sequence).toString();
                if (Patterns.EMAIL_ADDRESS.matcher(obj5).matches()) {
                    AlertDialog show2 = new android.app.AlertDialog.Builder(loginFragment.getContext()).setView(R.layout.dialog_progress).setCancelable(false).show();
                    PasswordResetRequest request2 = new PasswordResetRequest(obj5);
                    ApiClient.INSTANCE.getService().requestPasswordReset(request2).enqueue(new PasswordResetCallback(loginFragment, show2));
                    alertDialog2.dismiss();
                    return;
                }
                ((TextInputLayout) uploadsBinding2.emailLayout).setError(loginFragment.getString(R.string.invalid_email_address));
                return;
            case 2:
                ShoppingCartListFragment shoppingCartListFragment = (ShoppingCartListFragment) obj3;
                CartItem cartItem = (CartItem) obj2;
                ShoppingCartListFragment.CartAdapter cartAdapter = (ShoppingCartListFragment.CartAdapter) obj;
                BookResultsFragment.WishlistStore wishlistStore = BookResultsFragment.WishlistStore;
                Context requireContext = shoppingCartListFragment.requireContext();
                // Only the first stored wishlist is searched. loadWishlists must return at least
                // one list, because get(0) on an empty list throws.
                Iterator<WishlistItem> it = ((Wishlist) wishlistStore.loadWishlists(requireContext).get(0)).getWishlistItems().iterator();
                int index = 0;
                // A linear search for the first item with the same book id. index ends at that
                // item's position, or at -1 when nothing matches; for example, ids [7, 3, 9] with
                // cart book id 3 give index 1.
                while (true) {
                    if (!it.hasNext()) {
                        index = -1;
                        break;
                    } else if (Intrinsics.areEqual(it.next().getBookId(), cartItem.getBookId())) {
                        break;
                    } else {
                        index++;
                    }
                }
                if (index != -1) {
                    inWishlist = true;
                }
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(shoppingCartListFragment.requireContext());
                builder.setTitle(R.string.edit_article);
                builder.setPositiveButton(R.string.remove, new RemoveCartItemClickListener(cartItem, shoppingCartListFragment, cartAdapter));
                // The neutral button's label and its listener both follow inWishlist. index is
                // passed on so the listener can address the matching item, and it is -1 on the add
                // path.
                builder.setNeutralButton(inWishlist ? R.string.remove_from_wishlist : R.string.add_to_wishlist, new CartWishlistClickListener(inWishlist, shoppingCartListFragment, index, cartItem));
                // A null listener makes the cancel button only dismiss the dialog.
                builder.setNegativeButton(android.R.string.cancel, null);
                builder.show();
                return;
            default:
                StartLayoutFragment startLayoutFragment = (StartLayoutFragment) obj3;
                SharedPreferences sharedPreferences = (SharedPreferences) obj2;
                PopupAccountBinding popupAccountBinding = (PopupAccountBinding) obj;
                // Any type other than 0, 1 or 2 ends up here. The logout only happens in
                // SellerLogoutClickListener, when the positive button is pressed.
                new android.app.AlertDialog.Builder(startLayoutFragment.getContext()).setTitle(R.string.logout_seller).setMessage(R.string.are_you_sure).setPositiveButton(R.string.logout, new SellerLogoutClickListener(sharedPreferences, popupAccountBinding, startLayoutFragment)).setNegativeButton(android.R.string.cancel, null).show();
                return;
        }
    }
}
