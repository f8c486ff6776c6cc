/*
 * Routes clicks from many screens through one View.OnClickListener. Each instance holds a target
 * object and a case number, and onClick casts the target to the type that case expects before
 * running that screen's action. The actions cover opening a page, showing a password-reset dialog,
 * checking and saving an address form, starting a barcode scan, checking a checkout and sending a
 * purchase or payment-preparation request, and fragment navigation and view toggles. The case
 * number and the target's type must match, or the cast fails with a ClassCastException. Network
 * requests are queued asynchronously after a progress dialog is shown, and that dialog is handed
 * to the request's callback.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;

import de.lordenor.buchfreund.AboutActivity;
import de.lordenor.buchfreund.AdvancedSearchFragment;
import de.lordenor.buchfreund.BarcodeCaptureActivity;
import de.lordenor.buchfreund.R;
import de.lordenor.buchfreund.model.Address;
import de.lordenor.buchfreund.model.Cart;
import de.lordenor.buchfreund.model.Country;
import de.lordenor.buchfreund.model.PurchaseCartAddress;
import de.lordenor.buchfreund.model.PurchaseCartRequest;
import de.lordenor.buchfreund.model.State;
import de.lordenor.buchfreund.sellermenu.SellerMenuActivity;
import de.lordenor.buchfreund.sellermenu.UploadsFragment;
import app.binding.DialogForgotPasswordBinding;
import app.databinding.AddressFormBinding;
import app.databinding.FragmentCheckoutBinding;
import app.databinding.FragmentSellerBinding;
import app.databinding.FragmentPriceSuggestionBinding;
import databinding.ActivitySellerMenuBinding;
import app.upload.DirectContactsHostFragment;
import app.upload.PriceOfferDetailsFragment;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.util.ArrayList;

/**
 * Any case number not matched by a numbered branch, including negative ones, reaches the default
 * branch, which expects an UploadsFragment target.
 */
public final class ClickDispatcher implements View.OnClickListener {
    /**
     * Chooses the branch that onClick runs. It is set once in the constructor and is final, so one
     * listener instance always performs the same action.
     */
    public final int $case_id;
    /**
     * Receiver for the chosen branch. It is typed as Object, so the runtime class must be the one
     * that branch casts to.
     */
    public final Object target;

    /**
     * Takes the target first and the case number second, which is the reverse of the order in
     * which the fields are declared.
     */
    public ClickDispatcher(Object obj, int i) {
        this.$case_id = i;
        this.target = obj;
    }

    @Override
    public final void onClick(View view) {
        // Every branch ends in a return, so exactly one action runs per click and no case falls
        // through into the next.
        switch (this.$case_id) {
            case 0: {
                AboutActivity aboutActivity = (AboutActivity) this.target;
                int defaultIndex = AboutActivity.DEFAULT_INDEX;
                // Fails immediately if the target is null, before any view or network work starts.
                // Each branch below repeats this guard for its own target.
                Intrinsics.checkNotNullParameter(aboutActivity, "this$0");
                // Opens a fixed page address through the activity's own openUrl helper.
                aboutActivity.openUrl("https://www.shop.example/de/service/rueckgaben");
                return;
            }
            case 1: {
                AccountFragment accountFragment = (AccountFragment) this.target;
                Intrinsics.checkNotNullParameter(accountFragment, "this$0");
                // Inflates the reset form. Its root view becomes the dialog's content, and the
                // same binding is later passed to the button listener so it can read the entered
                // value.
                DialogForgotPasswordBinding uploadsBinding = DialogForgotPasswordBinding.inflate(accountFragment.getLayoutInflater());
                Context context = accountFragment.getContext();
                AlertDialog create = new AlertDialog.Builder(context).setTitle(R.string.forgot_password)
                        .setMessage(R.string.forgot_password_message).setView((FrameLayout) uploadsBinding.root)
                        .setPositiveButton(R.string.reset_password, null)
                        .setNegativeButton(android.R.string.cancel, null).create();
                // getWindow can return null, hence the check. When a window exists, the soft
                // keyboard is asked to appear as soon as the dialog opens.
                Window window = create.getWindow();
                if (window != null) {
                    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                }
                create.show();
                // getButton returns the button only after show, so the listener has to be attached
                // afterwards. Setting a View.OnClickListener directly on the positive button (-1)
                // replaces the dialog's automatic dismissal, which lets ActionClickListener decide
                // when to close the dialog.
                create.getButton(-1).setOnClickListener(new ActionClickListener(uploadsBinding, accountFragment, create, 0));
                return;
            }
            case 2: {
                AddressFragment addressFragment = (AddressFragment) this.target;
                Intrinsics.checkNotNullParameter(addressFragment, "this$0");
                AddressFormBinding addressFormBinding = addressFragment.binding;
                Intrinsics.checkNotNull(addressFormBinding);
                // Position 0 of the salutation spinner is a placeholder, so real entries are
                // shifted by one against the string array. For example, position 2 picks array
                // index 1, and position 0 yields a null salutation.
                int selectedItemPosition = addressFormBinding.spinnerSalutation.getSelectedItemPosition();
                String salutation;
                if (selectedItemPosition != 0) {
                    salutation = addressFragment.getResources().getStringArray(R.array.salutations)[selectedItemPosition - 1];
                } else {
                    salutation = null;
                }
                AddressFormBinding addressFormBinding2 = addressFragment.binding;
                Intrinsics.checkNotNull(addressFormBinding2);
                View layoutSalutation = addressFormBinding2.layoutSpinnerSalutation;
                ColorDrawable salutationBackground;
                // A missing salutation paints the spinner's surrounding layout in the solid error
                // color. A valid salutation resets the background to null, which clears an earlier
                // mark.
                if (salutation == null) {
                    int errorColor = ContextCompat.getColor(addressFragment.requireContext(), R.color.colorErrorSolid);
                    salutationBackground = new ColorDrawable(errorColor);
                } else {
                    salutationBackground = null;
                }
                layoutSalutation.setBackground(salutationBackground);
                AddressFormBinding addressFormBinding3 = addressFragment.binding;
                Intrinsics.checkNotNull(addressFormBinding3);
                String firstName = addressFormBinding3.editFirstName.getText().toString();
                AddressFormBinding addressFormBinding4 = addressFragment.binding;
                Intrinsics.checkNotNull(addressFormBinding4);
                // Each required text field gets the required error when it is empty and has the
                // error cleared when it is filled. All fields are checked before any decision is
                // made, so every problem shows on the same tap.
                addressFormBinding4.editFirstName.setError(firstName.length() == 0 ? addressFragment.getString(R.string.required) : null);
                AddressFormBinding addressFormBinding5 = addressFragment.binding;
                Intrinsics.checkNotNull(addressFormBinding5);
                String lastName = addressFormBinding5.editLastName.getText().toString();
                AddressFormBinding addressFormBinding6 = addressFragment.binding;
                Intrinsics.checkNotNull(addressFormBinding6);
                addressFormBinding6.editLastName.setError(lastName.length() == 0 ? addressFragment.getString(R.string.required) : null);
                AddressFormBinding addressFormBinding7 = addressFragment.binding;
                Intrinsics.checkNotNull(addressFormBinding7);
                String streetNr = addressFormBinding7.editStreetNr.getText().toString();
                AddressFormBinding addressFormBinding8 = addressFragment.binding;
                Intrinsics.checkNotNull(addressFormBinding8);
                addressFormBinding8.editStreetNr.setError(streetNr.length() == 0 ? addressFragment.getString(R.string.required) : null);
                AddressFormBinding addressFormBinding9 = addressFragment.binding;
                Intrinsics.checkNotNull(addressFormBinding9);
                String zip = addressFormBinding9.editZip.getText().toString();
                AddressFormBinding addressFormBinding10 = addressFragment.binding;
                Intrinsics.checkNotNull(addressFormBinding10);
                addressFormBinding10.editZip.setError(zip.length() == 0 ? addressFragment.getString(R.string.required) : null);
                AddressFormBinding addressFormBinding11 = addressFragment.binding;
                Intrinsics.checkNotNull(addressFormBinding11);
                String city = addressFormBinding11.editCity.getText().toString();
                AddressFormBinding addressFormBinding12 = addressFragment.binding;
                Intrinsics.checkNotNull(addressFormBinding12);
                addressFormBinding12.editCity.setError(city.length() == 0 ? addressFragment.getString(R.string.required) : null);
                // Without stored shippingRegions no country can be picked and nothing is saved.
                Country[] countryArr = addressFragment.shippingRegions;
                if (countryArr.length == 0) {
                    return;
                }
                AddressFormBinding addressFormBinding13 = addressFragment.binding;
                Intrinsics.checkNotNull(addressFormBinding13);
                // Unlike the salutation and state spinners, the country spinner indexes
                // shippingRegions directly, with no placeholder offset.
                Country country = countryArr[addressFormBinding13.spinnerCountry.getSelectedItemPosition()];
                AddressFormBinding addressFormBinding14 = addressFragment.binding;
                Intrinsics.checkNotNull(addressFormBinding14);
                View layoutState = addressFormBinding14.layoutSpinnerState;
                ColorDrawable stateBackground = null;
                // A state is mandatory only when the country's state_required equals the string
                // "1". In that case a state spinner still on position 0 gets the error background;
                // otherwise the background is cleared.
                if (Intrinsics.areEqual(country.getState_required(), "1")) {
                    AddressFormBinding addressFormBinding15 = addressFragment.binding;
                    Intrinsics.checkNotNull(addressFormBinding15);
                    if (addressFormBinding15.spinnerState.getSelectedItemPosition() == 0) {
                        int errorColor = ContextCompat.getColor(addressFragment.requireContext(), R.color.colorErrorSolid);
                        stateBackground = new ColorDrawable(errorColor);
                    }
                }
                layoutState.setBackground(stateBackground);
                Address address;
                // This labelled block lets the mandatory-state check exit early with a null
                // address. The address stays null whenever any required value is missing, and in
                // that case nothing is sent.
                buildAddress: {
                    if (salutation != null && firstName.length() != 0 && lastName.length() != 0
                            && streetNr.length() != 0 && zip.length() != 0 && city.length() != 0) {
                        if (Intrinsics.areEqual(country.getState_required(), "1")) {
                            AddressFormBinding addressFormBinding16 = addressFragment.binding;
                            Intrinsics.checkNotNull(addressFormBinding16);
                            if (addressFormBinding16.spinnerState.getSelectedItemPosition() == 0) {
                                address = null;
                                break buildAddress;
                            }
                        }
                        AddressFormBinding addressFormBinding17 = addressFragment.binding;
                        Intrinsics.checkNotNull(addressFormBinding17);
                        State state;
                        // The state spinner lists only the states whose country code matches the
                        // selected country's kuerzel, after a placeholder at position 0. The same
                        // filter is rebuilt here so that position minus one indexes it correctly:
                        // position 3 gives the third matching state.
                        if (addressFormBinding17.spinnerState.getSelectedItemPosition() > 0) {
                            State[] stateArr = addressFragment.states;
                            ArrayList<State> arrayList = new ArrayList<>();
                            for (State state2 : stateArr) {
                                if (Intrinsics.areEqual(state2.getCountryCode(), country.getKuerzel())) {
                                    arrayList.add(state2);
                                }
                            }
                            AddressFormBinding addressFormBinding18 = addressFragment.binding;
                            Intrinsics.checkNotNull(addressFormBinding18);
                            state = arrayList.get(addressFormBinding18.spinnerState.getSelectedItemPosition() - 1);
                        } else {
                            state = null;
                        }
                        Address currentAddress = addressFragment.address;
                        // Carries over the id of the fragment's current address, or null when no
                        // address is set.
                        Integer addressId = currentAddress != null ? currentAddress.getId() : null;
                        AddressFormBinding addressFormBinding19 = addressFragment.binding;
                        Intrinsics.checkNotNull(addressFormBinding19);
                        String addition = addressFormBinding19.editAddition.getText().toString();
                        // A country id that does not parse as an integer falls back to 1. For
                        // example, "12" gives 12, while "abc" gives 1.
                        Integer countryId = StringsKt.toIntOrNull(country.getId());
                        int countryNumber = countryId != null ? countryId.intValue() : 1;
                        AddressFormBinding addressFormBinding20 = addressFragment.binding;
                        Intrinsics.checkNotNull(addressFormBinding20);
                        String phone = addressFormBinding20.editPhone.getText().toString();
                        // The optional addition and phone fields go in as typed, even when empty;
                        // only the fields checked above are required.
                        address = new Address(addressId, salutation, firstName, lastName, addition, streetNr, zip, city, countryNumber, state, phone);
                    } else {
                        address = null;
                    }
                }
                // Shows a non-cancelable progress dialog and then queues the save request.
                // AddressSaveCallback receives both the fragment and that dialog.
                if (address != null) {
                    Context context2 = addressFragment.getContext();
                    AlertDialog progressDialog = new AlertDialog.Builder(context2).setView(R.layout.dialog_progress)
                            .setCancelable(false).show();
                    ApiClient apiClient = ApiClient.INSTANCE;
                    apiClient.getService().addAddress(address).enqueue(new AddressSaveCallback(addressFragment, progressDialog));
                }
                return;
            }
            case 3: {
                AdvancedSearchFragment advancedSearchFragment = (AdvancedSearchFragment) this.target;
                int defaultIndex = AdvancedSearchFragment.DEFAULT_INDEX;
                Intrinsics.checkNotNullParameter(advancedSearchFragment, "this$0");
                FragmentActivity activity = advancedSearchFragment.getActivity();
                // The extras ask the capture activity for autofocus on and flash off. The scan
                // result comes back through the fragment's registered scanLauncher.
                Intent intent = new Intent(activity, BarcodeCaptureActivity.class);
                intent.putExtra("AutoFocus", true);
                intent.putExtra("UseFlash", false);
                advancedSearchFragment.scanLauncher.launch(intent);
                return;
            }
            case 4: {
                CheckoutFragment checkoutFragment = (CheckoutFragment) this.target;
                Intrinsics.checkNotNullParameter(checkoutFragment, "this$0");
                Cart cart = checkoutFragment.cart;
                // When no cart is loaded, the click does nothing.
                if (cart != null) {
                    int size = cart.getSeller().getPaymentMethods().size();
                    // With one payment method or none, the payment spinner has no placeholder row,
                    // so only the terms checkbox is checked. With two or more methods, position 0
                    // is a placeholder and must be changed before the purchase can go ahead.
                    if (size <= 1) {
                        FragmentCheckoutBinding fragmentSellerBinding = checkoutFragment.binding;
                        Intrinsics.checkNotNull(fragmentSellerBinding);
                        TextView checkBox = (CheckBox) fragmentSellerBinding.checkBoxTerms;
                        FragmentCheckoutBinding fragmentSellerBinding2 = checkoutFragment.binding;
                        Intrinsics.checkNotNull(fragmentSellerBinding2);
                        // Sets or clears the required error on the terms checkbox before the early
                        // return, so the message appears on a failed attempt and disappears once
                        // the box is ticked.
                        checkBox.setError(!((CheckBox) fragmentSellerBinding2.checkBoxTerms).isChecked() ? checkoutFragment.getString(R.string.required) : null);
                        FragmentCheckoutBinding fragmentSellerBinding3 = checkoutFragment.binding;
                        Intrinsics.checkNotNull(fragmentSellerBinding3);
                        if (!((CheckBox) fragmentSellerBinding3.checkBoxTerms).isChecked()) {
                            return;
                        }
                    } else {
                        FragmentCheckoutBinding fragmentSellerBinding4 = checkoutFragment.binding;
                        Intrinsics.checkNotNull(fragmentSellerBinding4);
                        TextView checkBox2 = (CheckBox) fragmentSellerBinding4.checkBoxTerms;
                        FragmentCheckoutBinding fragmentSellerBinding5 = checkoutFragment.binding;
                        Intrinsics.checkNotNull(fragmentSellerBinding5);
                        checkBox2.setError(!((CheckBox) fragmentSellerBinding5.checkBoxTerms).isChecked() ? checkoutFragment.getString(R.string.required) : null);
                        FragmentCheckoutBinding fragmentSellerBinding6 = checkoutFragment.binding;
                        Intrinsics.checkNotNull(fragmentSellerBinding6);
                        View frameLayout = (FrameLayout) fragmentSellerBinding6.layoutPayment;
                        FragmentCheckoutBinding fragmentSellerBinding7 = checkoutFragment.binding;
                        Intrinsics.checkNotNull(fragmentSellerBinding7);
                        ColorDrawable paymentBackground;
                        // Marks the payment layout in the error color while the placeholder is
                        // selected, and clears the mark otherwise. Both the checkbox and the
                        // payment markers are set before either early return, so the user sees
                        // every missing item at once.
                        if (((Spinner) fragmentSellerBinding7.spinnerPayment).getSelectedItemPosition() == 0) {
                            int errorColor = ContextCompat.getColor(checkoutFragment.requireContext(), R.color.colorErrorSolid);
                            paymentBackground = new ColorDrawable(errorColor);
                        } else {
                            paymentBackground = null;
                        }
                        frameLayout.setBackground(paymentBackground);
                        FragmentCheckoutBinding fragmentSellerBinding8 = checkoutFragment.binding;
                        Intrinsics.checkNotNull(fragmentSellerBinding8);
                        if (!((CheckBox) fragmentSellerBinding8.checkBoxTerms).isChecked()) {
                            return;
                        }
                        FragmentCheckoutBinding fragmentSellerBinding9 = checkoutFragment.binding;
                        Intrinsics.checkNotNull(fragmentSellerBinding9);
                        if (((Spinner) fragmentSellerBinding9.spinnerPayment).getSelectedItemPosition() == 0) {
                            return;
                        }
                    }
                    FragmentCheckoutBinding fragmentSellerBinding10 = checkoutFragment.binding;
                    Intrinsics.checkNotNull(fragmentSellerBinding10);
                    int selectedPayment = ((Spinner) fragmentSellerBinding10.spinnerPayment).getSelectedItemPosition();
                    String paymentMethod;
                    // Maps the spinner position onto the seller's method list. A single-method
                    // list uses the position directly, while a longer list subtracts the
                    // placeholder row. For example, with three methods, position 2 selects list
                    // index 1.
                    if (size <= 1) {
                        paymentMethod = (String) cart.getSeller().getPaymentMethods().get(selectedPayment);
                    } else {
                        paymentMethod = (String) cart.getSeller().getPaymentMethods().get(selectedPayment - 1);
                    }
                    Intrinsics.checkNotNullExpressionValue(paymentMethod, "if (size <= 1) {\n       \u2026tedPayment - 1]\n        }");
                    // Applies the last coupon code saved in the default preferences, or null when
                    // none has been stored.
                    String couponCode = PreferenceManager.getDefaultSharedPreferences(checkoutFragment.requireContext()).getString("lastCouponCode", null);
                    int id = cart.getId();
                    String uuid = cart.getUuid();
                    String email = checkoutFragment.getEmail();
                    Intrinsics.checkNotNullExpressionValue(email, "email");
                    PurchaseCartAddress purchaseCartAddress = checkoutFragment.getBillingAddress().toPurchaseCartAddress();
                    Address address3 = checkoutFragment.shippingAddress;
                    // With no separate shipping address, null is sent for it.
                    PurchaseCartAddress shippingCartAddress = address3 != null ? address3.toPurchaseCartAddress() : null;
                    FragmentCheckoutBinding fragmentSellerBinding11 = checkoutFragment.binding;
                    Intrinsics.checkNotNull(fragmentSellerBinding11);
                    // The shipping choice is sent as the raw spinner position.
                    int shippingPosition = ((Spinner) fragmentSellerBinding11.shippingSpinner).getSelectedItemPosition();
                    FragmentCheckoutBinding fragmentSellerBinding12 = checkoutFragment.binding;
                    Intrinsics.checkNotNull(fragmentSellerBinding12);
                    String comment = fragmentSellerBinding12.editTextComment.getText().toString();
                    FragmentCheckoutBinding fragmentSellerBinding13 = checkoutFragment.binding;
                    Intrinsics.checkNotNull(fragmentSellerBinding13);
                    String reference = fragmentSellerBinding13.editTextReference.getText().toString();
                    // The constructor order is cart id, uuid, email, billing address, shipping
                    // address, payment method, shipping position, comment, reference and coupon
                    // code.
                    PurchaseCartRequest purchaseCartRequest = new PurchaseCartRequest(id, uuid, email, purchaseCartAddress,
                            shippingCartAddress, paymentMethod, shippingPosition, comment, reference, couponCode);
                    // Two specific method names are sent to the payment-preparation endpoint with
                    // PayPalCallback. Every other method purchases the cart directly with
                    // CartErrorCallback. Both paths first show the same non-cancelable progress
                    // dialog and hand it to their callback.
                    if (!Intrinsics.areEqual(paymentMethod, "PayumPaypalLive") && !Intrinsics.areEqual(paymentMethod, "PayumPaypalTest")) {
                        Context requireContext = checkoutFragment.requireContext();
                        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(requireContext);
                        builder.setView(R.layout.dialog_progress);
                        builder.setCancelable(false);
                        androidx.appcompat.app.AlertDialog progressDialog = builder.show();
                        ApiClient apiClient = ApiClient.INSTANCE;
                        apiClient.getService().purchaseCart(purchaseCartRequest).enqueue(new CartErrorCallback(checkoutFragment, progressDialog));
                    } else {
                        Context requireContext2 = checkoutFragment.requireContext();
                        androidx.appcompat.app.AlertDialog.Builder builder2 = new androidx.appcompat.app.AlertDialog.Builder(requireContext2);
                        builder2.setView(R.layout.dialog_progress);
                        builder2.setCancelable(false);
                        androidx.appcompat.app.AlertDialog progressDialog2 = builder2.show();
                        ApiClient apiClient2 = ApiClient.INSTANCE;
                        apiClient2.getService().preparePayPalPayment(purchaseCartRequest).enqueue(new PayPalCallback(checkoutFragment, progressDialog2));
                    }
                }
                return;
            }
            case 5: {
                DirectContactFragment directContactFragment = (DirectContactFragment) this.target;
                Intrinsics.checkNotNullParameter(directContactFragment, "this$0");
                // Goes back one entry on the parent fragment manager's back stack.
                directContactFragment.getParentFragmentManager().popBackStack();
                return;
            }
            case 6: {
                LoginFragment loginFragment = (LoginFragment) this.target;
                Intrinsics.checkNotNullParameter(loginFragment, "this$0");
                FragmentManager parentFragmentManager = loginFragment.getParentFragmentManager();
                FragmentTransaction transaction = parentFragmentManager.beginTransaction();
                // Allowing reordering lets the fragment manager optimise this add together with
                // other pending transactions.
                transaction.setReorderingAllowed(true);
                Fragment registerFragment = new RegisterFragment();
                Bundle bundle = new Bundle();
                // The register screen receives an email argument whose key is present but whose
                // value is null.
                bundle.putString("email", null);
                registerFragment.setArguments(bundle);
                // Adds the register screen on top inside frame_start rather than replacing the
                // login screen. The back-stack entry lets Back remove it again.
                transaction.add(R.id.frame_start, registerFragment, null);
                transaction.addToBackStack(null);
                transaction.commit();
                return;
            }
            case 7: {
                OrderAddressFragment orderAddressFragment = (OrderAddressFragment) this.target;
                Intrinsics.checkNotNullParameter(orderAddressFragment, "this$0");
                // Passes true to showAddressDialog.
                orderAddressFragment.showAddressDialog(true);
                return;
            }
            case 8: {
                PriceSuggestionFragment priceSuggestionFragment = (PriceSuggestionFragment) this.target;
                Intrinsics.checkNotNullParameter(priceSuggestionFragment, "this$0");
                FragmentPriceSuggestionBinding priceSuggestionBinding = priceSuggestionFragment.binding;
                Intrinsics.checkNotNull(priceSuggestionBinding);
                View editText = (EditText) priceSuggestionBinding.editTextPrice;
                FragmentPriceSuggestionBinding priceSuggestionBinding2 = priceSuggestionFragment.binding;
                Intrinsics.checkNotNull(priceSuggestionBinding2);
                // Toggles the price field between GONE (8) and VISIBLE (0). Any value other than
                // GONE becomes GONE, so a field that is INVISIBLE also ends up GONE.
                editText.setVisibility(((EditText) priceSuggestionBinding2.editTextPrice).getVisibility() != 8 ? 8 : 0);
                return;
            }
            case 9: {
                SellerFragment sellerFragment = (SellerFragment) this.target;
                SellerFragment.SellerFragmentFactory sellerFragmentFactory = SellerFragment.factory;
                Intrinsics.checkNotNullParameter(sellerFragment, "this$0");
                // XOR with true flips the flag. The button label then shows what the next tap will
                // do: "show less" while every catalog is shown, and "show all" otherwise.
                sellerFragment.showAllCatalogs ^= true;
                FragmentSellerBinding fragmentSellerBinding = sellerFragment.binding;
                Intrinsics.checkNotNull(fragmentSellerBinding);
                ((Button) fragmentSellerBinding.buttonToggleCategories).setText(sellerFragment.getString(sellerFragment.showAllCatalogs ? R.string.show_less : R.string.show_all));
                // Redraws the categories after the flag changes, so the list follows the new
                // state.
                sellerFragment.showCategories();
                return;
            }
            case 10: {
                PriceOfferDetailsFragment priceOfferDetailsFragment = (PriceOfferDetailsFragment) this.target;
                Intrinsics.checkNotNullParameter(priceOfferDetailsFragment, "this$0");
                // Submits a response with a null argument.
                priceOfferDetailsFragment.submitResponse(null);
                return;
            }
            case 11: {
                DirectContactsHostFragment directContactsFragment2 = (DirectContactsHostFragment) this.target;
                int initialIndex = DirectContactsHostFragment.INITIAL_INDEX;
                Intrinsics.checkNotNullParameter(directContactsFragment2, "this$0");
                // Pops this fragment's child back stack rather than the parent's, so only the
                // nested screen goes back.
                directContactsFragment2.getChildFragmentManager().popBackStack();
                return;
            }
            default: {
                UploadsFragment uploadsFragment = (UploadsFragment) this.target;
                int defaultIndex = UploadsFragment.DEFAULT_INDEX;
                Intrinsics.checkNotNullParameter(uploadsFragment, "this$0");
                FragmentActivity activity = uploadsFragment.getActivity();
                SellerMenuActivity sellerMenuActivity;
                // Acts only when the fragment is hosted by SellerMenuActivity. Any other host, or
                // a null activity when the fragment is detached, makes the click do nothing.
                if (activity instanceof SellerMenuActivity) {
                    sellerMenuActivity = (SellerMenuActivity) activity;
                } else {
                    sellerMenuActivity = null;
                }
                if (sellerMenuActivity != null) {
                    ActivitySellerMenuBinding sellerMenuBinding = sellerMenuActivity.binding;
                    // An unset binding throws here rather than being skipped silently.
                    if (sellerMenuBinding == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    // Selects the search item in the activity's bottom navigation, as if the user
                    // had tapped it.
                    sellerMenuBinding.navView.setSelectedItemId(R.id.navigation_search);
                }
                return;
            }
        }
    }
}
