/*
 * Runs one of four click actions chosen by type, and casts first and second differently for each
 * case. Type 0 submits the account form. It hides the keyboard, then checks whether an email
 * exists (guest or register) or sends the credentials together with any stored cart id (login).
 * Each request runs behind a progress dialog that cannot be cancelled and is finished by a
 * callback. Type 1 starts checkout from the cart. Type 2 opens the seller login or the seller
 * menu. Any other type loads a seller section.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;

import app.databinding.AccountBinding;

import de.lordenor.buchfreund.R;
import de.lordenor.buchfreund.ShoppingCartListFragment;
import de.lordenor.buchfreund.StartLayoutFragment;
import de.lordenor.buchfreund.model.UserLoginRequest;
import de.lordenor.buchfreund.sellermenu.SellerLoginActivity;
import de.lordenor.buchfreund.sellermenu.SellerMenuActivity;

import kotlin.text.StringsKt;

public final class MultiClickListener implements View.OnClickListener {
    // Selects which of the click handlers below this instance runs.
    public final int type;
    public final Object first;
    public final Object second;

    public MultiClickListener(Object obj, Object obj2, int i) {
        this.type = i;
        this.first = obj;
        this.second = obj2;
    }

    @Override
    public final void onClick(View view) {
        Intent intent;
        int type = this.type;
        Object obj = this.second;
        Object obj2 = this.first;
        switch (type) {
            case 0:
                AccountFragment accountFragment = (AccountFragment) obj2;
                View view2 = (View) obj;
                Context context = accountFragment.getContext();
                // getContext returns null when the fragment is detached. In that case, or when the
                // service is not an InputMethodManager, hiding the keyboard is skipped rather than
                // failing.
                Object systemService = context == null ? null : context.getSystemService("input_method");
                InputMethodManager inputMethodManager = systemService instanceof InputMethodManager ? (InputMethodManager) systemService : null;
                if (inputMethodManager != null) {
                    inputMethodManager.hideSoftInputFromWindow(view2.getWindowToken(), 0);
                }
                AccountBinding accountBinding = accountFragment.binding;
                // The checked radio button picks the flow. With nothing selected the id is -1,
                // which matches no case, so the click does nothing.
                switch (accountBinding.radioGroupAccount.getCheckedRadioButtonId()) {
                    case R.id.radioButton_guest:
                    case R.id.radioButton_register:
                        AccountBinding accountBinding2 = accountFragment.binding;
                        String obj3 = StringsKt.trim(accountBinding2.editTextUsernameEmailAddress.getText()).toString();
                        // An invalid email puts an error on the field and sends nothing.
                        if (!Patterns.EMAIL_ADDRESS.matcher(obj3).matches()) {
                            AccountBinding accountBinding3 = accountFragment.binding;
                            accountBinding3.editTextUsernameEmailAddress.setError(accountFragment.getString(R.string.invalid_email_address));
                            break;
                        } else {
                            AlertDialog show = new android.app.AlertDialog.Builder(accountFragment.getContext()).setView(R.layout.dialog_progress).setCancelable(false).show();
                            // The trimmed email also goes to the callback, together with the
                            // progress dialog.
                            ApiClient.INSTANCE.getService().checkEmailExists(obj3).enqueue(new EmailCheckCallback(accountFragment, obj3, show));
                            break;
                        }
                    case R.id.radioButton_login:
                        AccountBinding accountBinding4 = accountFragment.binding;
                        String obj4 = StringsKt.trim(accountBinding4.editTextUsernameEmailAddress.getText()).toString();
                        AccountBinding accountBinding5 = accountFragment.binding;
                        String obj5 = StringsKt.trim(accountBinding5.editTextPassword.getText()).toString();
                        // Both fields must be non-empty after trimming. Otherwise the click does
                        // nothing, and no error is shown.
                        if (!(obj4.length() == 0) && !(obj5.length() == 0)) {
                            AlertDialog show2 = new android.app.AlertDialog.Builder(accountFragment.getContext()).setView(R.layout.dialog_progress).setCancelable(false).show();
                            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(accountFragment.requireContext());
                            // This value is null when no cart UUID is stored, and it is sent in
                            // the request as it is.
                            String string = preferences.getString("shoppingCartUUID", null);
                            UserLoginRequest request = new UserLoginRequest(obj4, obj5, string);
                            ApiClient.INSTANCE.getService().login(request).enqueue(new AccountLoginCallback(preferences, accountFragment, show2));
                            break;
                        }
                        break;
                }
                return;
            case 1:
                ShoppingCartListFragment shoppingCartListFragment = (ShoppingCartListFragment) obj2;
                ShoppingCartListFragment.CartAdapter cartAdapter = (ShoppingCartListFragment.CartAdapter) obj;
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(shoppingCartListFragment.requireContext());
                // Being logged in is judged only by a stored userAuth string. Any value that is
                // not null, even an empty one, skips the account screen.
                if (preferences.getString("userAuth", null) == null) {
                    FragmentManager parentFragmentManager = shoppingCartListFragment.getParentFragmentManager();
                    FragmentTransaction transaction = parentFragmentManager.beginTransaction();
                    // Reordering lets the fragment manager optimize the operations inside this
                    // transaction.
                    transaction.setReorderingAllowed(true);
                    int cartId = cartAdapter.cart.getId();
                    Fragment accountFragment2 = new AccountFragment();
                    Bundle bundle = new Bundle();
                    // The cart id travels to the account screen as the cartId argument.
                    bundle.putInt("cartId", cartId);
                    accountFragment2.setArguments(bundle);
                    transaction.add(R.id.frame_shopping_cart, accountFragment2);
                    transaction.addToBackStack(null);
                    transaction.commit();
                    return;
                }
                FragmentManager parentFragmentManager2 = shoppingCartListFragment.getParentFragmentManager();
                FragmentTransaction transaction2 = parentFragmentManager2.beginTransaction();
                transaction2.setReorderingAllowed(true);
                OrderAddressFragment.Companion addressFragmentFactory = OrderAddressFragment.Companion;
                int cartId2 = cartAdapter.cart.getId();
                // A missing stored email becomes an empty string before it goes to newInstance,
                // together with a null third argument.
                String string2 = preferences.getString("email", null);
                if (string2 == null) {
                    string2 = "";
                }
                // The tag and the back stack name BILLING let this entry be found or popped by
                // name later.
                transaction2.add(R.id.frame_shopping_cart, addressFragmentFactory.newInstance(cartId2, string2, null), "BILLING");
                transaction2.addToBackStack("BILLING");
                transaction2.commit();
                return;
            case 2:
                SharedPreferences sharedPreferences = (SharedPreferences) obj2;
                StartLayoutFragment startLayoutFragment = (StartLayoutFragment) obj;
                // The stored sellerAPIKey decides the target. Without a key, SellerLoginActivity
                // opens through plain startActivity; with any key, SellerMenuActivity opens
                // through sellerMenuLauncher, so its result comes back to the fragment.
                String string3 = sharedPreferences.getString("sellerAPIKey", null);
                if (string3 == null) {
                    intent = new Intent(startLayoutFragment.requireContext(), SellerLoginActivity.class);
                    startLayoutFragment.startActivity(intent);
                } else {
                    intent = new Intent(startLayoutFragment.requireContext(), SellerMenuActivity.class);
                    startLayoutFragment.sellerMenuLauncher.launch(intent);
                }
                // The popup is dismissed after either launch if it exists.
                PopupWindow popupWindow = startLayoutFragment.popupWindow;
                if (popupWindow != null) {
                    popupWindow.dismiss();
                    return;
                }
                return;
            default:
                StartLayoutFragment startLayoutFragment2 = (StartLayoutFragment) obj2;
                StartLayoutFragment.SellerSection sellerSection = (StartLayoutFragment.SellerSection) obj;
                // Only the section's index is passed to the static loader, together with the
                // fragment.
                StartLayoutFragment.loadSellerWithDialog(startLayoutFragment2, sellerSection.getIndex());
                return;
        }
    }
}
