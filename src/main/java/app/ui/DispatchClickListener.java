/*
 * Serves as one click handler for many screens. The integer kind picks a branch of the switch in
 * onClick, and that branch casts target to the one screen type it expects, so a mismatched pair
 * fails with ClassCastException at click time. Some branches only change local views: clearing
 * inputs, toggling a description's line limit, or popping a back stack. Others build a request,
 * show a progress dialog and enqueue the request with a callback that receives that dialog. The
 * seller branch serializes a search and pushes a results screen into a container chosen by the
 * parent fragment's type.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;

import app.upload.DirectContactDetailsFragment;
import app.upload.UploadsHostFragment;
import databinding.FragmentDirectContactBinding;
import databinding.AddressFormBinding;
import app.databinding.AdvancedSearchBinding;
import app.databinding.BookDetailsBinding;
import databinding.FragmentLoginBinding;
import de.lordenor.buchfreund.AboutActivity;
import de.lordenor.buchfreund.AdvancedSearchFragment;
import de.lordenor.buchfreund.BookDetailsFragment;
import de.lordenor.buchfreund.R;
import de.lordenor.buchfreund.ShoppingCartListFragment;
import de.lordenor.buchfreund.model.Book;
import de.lordenor.buchfreund.model.Search;
import de.lordenor.buchfreund.model.UserLoginRequest;
import de.lordenor.buchfreund.model.seller.UserRequestRequest;
import kotlin.text.StringsKt;

/**
 * Click listener shared by several screens; {@code kind} selects the action
 * and {@code target} is the object the action works on.
 */
public final class DispatchClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    /**
     * The argument order is target first, then kind, the reverse of the field order.
     */
    public DispatchClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(final View view) {
        Object obj;
        // Kinds 0 to 10 each have a case. Any other value, including negatives, falls to default,
        // which expects an UploadsHostFragment.
        switch (kind) {
            case 0: {
                AboutActivity aboutActivity = (AboutActivity) target;
                aboutActivity.openUrl("https://www.shop.example/de/service/impressum");
                return;
            }
            case 1: {
                AdvancedSearchFragment advancedSearchFragment = (AdvancedSearchFragment) target;
                AdvancedSearchBinding advancedSearchBinding = advancedSearchFragment.binding;
                // Clears the Editable in place, so the field keeps its view and listeners.
                advancedSearchBinding.searchInput.getText().clear();
                return;
            }
            case 2: {
                BookDetailsFragment bookDetailsFragment = (BookDetailsFragment) target;
                BookDetailsBinding bookDetailsBinding = bookDetailsFragment.binding;
                // Exactly 3 lines means collapsed, so it expands to Integer.MAX_VALUE and relabels
                // the toggle. Any other limit collapses back to 3. For example, the first click
                // shows all text with "show less", and the second click returns to 3 lines.
                if (bookDetailsBinding.descriptionText.getMaxLines() == 3) {
                    BookDetailsBinding bookDetailsBinding2 = bookDetailsFragment.binding;
                    bookDetailsBinding2.descriptionText.setMaxLines(Integer.MAX_VALUE);
                    BookDetailsBinding bookDetailsBinding3 = bookDetailsFragment.binding;
                    bookDetailsBinding3.descriptionToggle.setText(R.string.show_less_description);
                } else {
                    BookDetailsBinding bookDetailsBinding2 = bookDetailsFragment.binding;
                    bookDetailsBinding2.descriptionText.setMaxLines(3);
                    BookDetailsBinding bookDetailsBinding3 = bookDetailsFragment.binding;
                    bookDetailsBinding3.descriptionToggle.setText(R.string.show_more_description);
                }
                return;
            }
            case 3: {
                obj = target;
                ((CheckoutFragment) obj).showRedeemCouponDialog();
                return;
            }
            case 4: {
                DirectContactFragment directContactFragment = (DirectContactFragment) this.target;
                // The progress dialog appears before the request is built and is handed to the
                // callback together with the fragment.
                AlertDialog show =
                    new AlertDialog.Builder(directContactFragment.getContext()).setView(R.layout.dialog_progress).show();
                Book book = directContactFragment.book;
                String orderNumber;
                // For data source 2 the request uses the book's order number. For any other source
                // the numeric id becomes a string, so id 1234 gives "1234".
                if (book.getDataSource() == 2) {
                    orderNumber = book.getOrderNumber();
                } else {
                    orderNumber = String.valueOf(book.getId());
                }
                Integer sellerId = book.getSellerId();
                int intValue = sellerId.intValue();
                int dataSource = book.getDataSource();
                FragmentDirectContactBinding accountBinding = directContactFragment.binding;
                // Sends the seller id, the key chosen above, the data source, the message, whether
                // pictures are requested with their message, and whether video is requested.
                // Switch states are passed as boxed Booleans.
                UserRequestRequest userRequestRequest = new UserRequestRequest(intValue, orderNumber, dataSource, accountBinding.messageEditText.getText().toString(), Boolean.valueOf(((SwitchMaterial) accountBinding.picturesSwitch).isChecked()), accountBinding.picturesMessageEditText.getText().toString(), Boolean.valueOf(((SwitchMaterial) accountBinding.videoSwitch).isChecked()));
                // enqueue runs the call asynchronously; the click handler returns at once and the
                // callback handles the result.
                ApiClient.INSTANCE.getService().createDirectContact(userRequestRequest).enqueue(new BookDetailsUpdateCallback(show, directContactFragment));
                return;
            }
            case 5: {
                final LoginFragment loginFragment = (LoginFragment) target;
                Context context = loginFragment.getContext();
                Object systemService;
                if (context != null) {
                    // The context is null when the fragment is detached, and then the keyboard
                    // step is skipped.
                    systemService = context.getSystemService("input_method");
                } else {
                    systemService = null;
                }
                InputMethodManager inputMethodManager = systemService instanceof InputMethodManager ? (InputMethodManager) systemService : null;
                if (inputMethodManager != null) {
                    // Uses the clicked view's window token to hide the soft keyboard before
                    // validation.
                    inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                FragmentLoginBinding fragmentLoginBinding = loginFragment.binding;
                CharSequence text = ((TextInputEditText) fragmentLoginBinding.usernameInput).getText();
                // A null text counts as empty, and trimming makes whitespace-only input, such as "
                // ", empty too.
                String username = StringsKt.trim(text == null ? "" : text).toString();
                ((TextInputLayout) fragmentLoginBinding.usernameLayout).setError(username.length() == 0 ? loginFragment.getString(R.string.required) : null);
                Editable text2 = ((TextInputEditText) fragmentLoginBinding.passwordInput).getText();
                String password = StringsKt.trim(text2 != null ? text2 : "").toString();
                ((TextInputLayout) fragmentLoginBinding.passwordLayout).setError(password.length() == 0 ? loginFragment.getString(R.string.required) : null);
                // Stops before any dialog or network call when either field is empty.
                if (username.length() == 0 || password.length() == 0) {
                    return;
                }
                final AlertDialog progressDialog = new AlertDialog.Builder(loginFragment.getContext()).setView(R.layout.dialog_progress)
                        .setCancelable(false).show();
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(loginFragment.requireContext());
                // This is null when no cart UUID is stored, and the login request carries that
                // null.
                String shoppingCartUuid = preferences.getString("shoppingCartUUID", null);
                UserLoginRequest userLoginRequest = new UserLoginRequest(username, password, shoppingCartUuid);
                ApiClient.INSTANCE.getService().login(userLoginRequest).enqueue(new LoginCallback(preferences, loginFragment, progressDialog));
                return;
            }
            case 6: {
                OrderAddressFragment orderAddressFragment = (OrderAddressFragment) target;
                AddressFormBinding addressFormBinding = orderAddressFragment.binding;
                // The spinners go back to their first entry with animation, and the text fields
                // are emptied one by one.
                addressFormBinding.salutationSpinner.setSelection(0, true);
                addressFormBinding.editTextFirstName.getText().clear();
                addressFormBinding.editTextLastName.getText().clear();
                addressFormBinding.editTextStreetNr.getText().clear();
                addressFormBinding.editTextZip.getText().clear();
                addressFormBinding.editTextCity.getText().clear();
                addressFormBinding.countrySpinner.setSelection(0, true);
                addressFormBinding.editTextCompany.getText().clear();
                addressFormBinding.editTextPhone.getText().clear();
                return;
            }
            case 7: {
                PriceSuggestionFragment priceSuggestionFragment = (PriceSuggestionFragment) target;
                // Pops the top entry of the parent's back stack, returning to the state before it.
                priceSuggestionFragment.getParentFragmentManager().popBackStack();
                return;
            }
            case 8: {
                SellerFragment sellerFragment = (SellerFragment) target;
                // Builds a search that sets only the first argument to 1 and the seller's id. It
                // is serialized to JSON so it can travel in the bundle as a string.
                Search search = new Search(1, null, null, null, null, null, null, null, null, null, null, sellerFragment.getSeller().getId(), null, null, null, null, null, null);
                String json = new Gson().toJson(search);
                Fragment parentFragment = sellerFragment.getParentFragment();
                // Without a parent fragment nothing is shown.
                if (parentFragment != null) {
                    // The container follows the parent type: StartFragment uses frame_start,
                    // SearchResultsFragment or BookResultsFragment keep fragment_container,
                    // AntiquariansHostFragment uses frame_antiquarians and ShoppingCartFragment
                    // uses frame_shopping_cart. Any other parent returns without navigating.
                    int id = R.id.fragment_container;
                    if (parentFragment instanceof StartFragment) {
                        id = R.id.frame_start;
                    } else if (!(parentFragment instanceof SearchResultsFragment) && !(parentFragment instanceof BookResultsFragment)) {
                        if (parentFragment instanceof AntiquariansHostFragment) {
                            id = R.id.frame_antiquarians;
                        } else {
                            // Only known hosts can show the results
                            if (!(parentFragment instanceof ShoppingCartFragment)) {
                                return;
                            }
                            id = R.id.frame_shopping_cart;
                        }
                    }
                    SearchResultsFragment searchResultsFragment = new SearchResultsFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("searchJSON", json);
                    // Passes the seller screen's sourceIndex through to the results screen
                    // unchanged.
                    bundle.putInt("sourceIndex", sellerFragment.sourceIndex);
                    searchResultsFragment.setArguments(bundle);
                    FragmentManager parentFragmentManager = sellerFragment.getParentFragmentManager();
                    FragmentTransaction transaction = parentFragmentManager.beginTransaction();
                    // add keeps the seller screen underneath, and the back-stack entry lets back
                    // remove the results screen again.
                    transaction.add(id, searchResultsFragment, null);
                    transaction.addToBackStack(null);
                    transaction.commit();
                }
                return;
            }
            case 9: {
                obj = target;
                ((ShoppingCartListFragment.CouponCodeAdapter) obj).handleClick();
                return;
            }
            case 10: {
                DirectContactDetailsFragment directContactDetailsFragment = (DirectContactDetailsFragment) target;
                // Snackbar action of the video item: the outcome arrives in the launcher's own
                // callback, not here.
                directContactDetailsFragment.videoPermissionLauncher.launch("android.permission.CAMERA");
                return;
            }
            default: {
                // Pops the child back stack of the uploads host, not the parent's.
                Fragment uploadsHostFragment = (UploadsHostFragment) target;
                uploadsHostFragment.getChildFragmentManager().popBackStack();
                return;
            }
        }
    }
}
