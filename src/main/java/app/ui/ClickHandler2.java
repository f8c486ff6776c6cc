/*
 * One click listener serves several screens: the type passed with the target picks the branch that
 * onClick runs, and the target is cast to that branch's screen class, so a mismatched pair fails
 * with a ClassCastException. The simple branches clear a text field or open a page. The others
 * read and check form input, then either show a progress dialog and queue an asynchronous request
 * whose callback object receives the dialog, or build the next fragment and add it to the back
 * stack. Default shared preferences carry the cart UUID, login, last country and seller id between
 * these steps.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;

import com.google.gson.Gson;

import de.lordenor.buchfreund.AboutActivity;
import de.lordenor.buchfreund.AdvancedSearchFragment;
import de.lordenor.buchfreund.BookDetailsFragment;
import de.lordenor.buchfreund.R;
import de.lordenor.buchfreund.model.Address;
import de.lordenor.buchfreund.model.Book;
import de.lordenor.buchfreund.model.BookRequest;
import de.lordenor.buchfreund.model.Country;
import de.lordenor.buchfreund.model.Search;
import de.lordenor.buchfreund.model.State;
import de.lordenor.buchfreund.model.UserRegistrationRequest;
import de.lordenor.buchfreund.model.seller.UserPriceOfferRequest;
import de.lordenor.buchfreund.sellermenu.SellerMenuActivity;
import de.lordenor.buchfreund.sellermenu.SellerSearchFragment;

import databinding.AddressFormBinding;
import app.databinding.AdvancedSearchBinding;
import databinding.CouponCodeBinding;
import databinding.SellerSearchBinding;
import app.databinding.FragmentCheckoutBinding;
import app.databinding.FragmentPriceSuggestionBinding;
import databinding.RefineSearchBinding;
import databinding.SignupBinding;

import kotlin.text.StringsKt;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Objects;

public final class ClickHandler2 implements View.OnClickListener {

    /**
     * Branch selector: 0 about page, 1 advanced search field, 2 add to cart, 3 coupon, 4 address
     * form, 5 price offer, 6 refine search, 7 registration, and any other value seller search.
     */
    public final int type;

    /**
     * Untyped; each branch casts it to its own screen class.
     */
    public final Object target;

    public ClickHandler2(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(final View view) {
        switch (this.type) {
            case 0:
                AboutActivity aboutActivity = (AboutActivity) this.target;
                // Opens a fixed web page through the activity's own openUrl.
                aboutActivity.openUrl("https://www.shop.example/de/service/geschaeftsbedingungen");
                return;
            case 1:
                AdvancedSearchFragment advancedSearchFragment = (AdvancedSearchFragment) this.target;
                AdvancedSearchBinding advancedSearch = advancedSearchFragment.binding;
                advancedSearch.editTextSearch.getText().clear();
                return;
            case 2:
                BookDetailsFragment bookDetailsFragment = (BookDetailsFragment) this.target;
                // Inside the seller menu the add-to-cart tap does nothing, and this is checked
                // before the book, so no dialog appears either.
                if (bookDetailsFragment.getActivity() instanceof SellerMenuActivity) {
                    return;
                }
                final Book book = bookDetailsFragment.book;
                // No book loaded yet means there is nothing to add, and no dialog is shown.
                if (book == null) {
                    return;
                }
                Context requireContext = bookDetailsFragment.requireContext();
                // This dialog cannot be cancelled and blocks further taps. It is not dismissed
                // here, so it is handed to BookDetailsAddToCartCallback.
                androidx.appcompat.app.AlertDialog.Builder loadingBuilder = new androidx.appcompat.app.AlertDialog.Builder(requireContext);
                loadingBuilder.setTitle(R.string.loading);
                loadingBuilder.setView(R.layout.dialog_progress);
                loadingBuilder.setCancelable(false);
                androidx.appcompat.app.AlertDialog loadingDialog = loadingBuilder.show();
                // The cart is identified by the UUID stored under shoppingCartUUID; if none is
                // stored, null goes into the request.
                String cartUuid = PreferenceManager.getDefaultSharedPreferences(bookDetailsFragment.requireContext()).getString("shoppingCartUUID", null);
                int bookType = book.getDataSource();
                // Data source 2 sends the order number as the id, while source 1 and every other
                // source send the numeric id: a source-1 book with id 42 sends "42".
                String bookId = bookType != 1 ? bookType != 2 ? String.valueOf(book.getId()) : book.getOrderNumber() : String.valueOf(book.getId());
                // The data source is sent again as its own request field next to the chosen id,
                // together with the seller id. enqueue returns at once, so the dialog is the only
                // sign of the pending call.
                ApiClient.INSTANCE.getService().increaseCartItemQuantity(new BookRequest(cartUuid, bookId, Integer.valueOf(book.getDataSource()), book.getSellerId(), null)).enqueue(new BookDetailsAddToCartCallback(bookDetailsFragment, loadingDialog));
                return;
            case 3:
                CheckoutFragment checkoutFragment = (CheckoutFragment) this.target;
                Context context = checkoutFragment.getContext();
                InputMethodManager inputMethodManager = null;
                // getContext is null once the fragment is detached, so the keyboard is hidden only
                // when both a context and an InputMethodManager are present.
                Object systemService = context != null ? context.getSystemService("input_method") : null;
                if (systemService instanceof InputMethodManager) {
                    inputMethodManager = (InputMethodManager) systemService;
                }
                if (inputMethodManager != null) {
                    inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                FragmentCheckoutBinding shoppingCartBinding = checkoutFragment.binding;
                // The code is sent exactly as typed, with no trimming and no check for an empty
                // field.
                String couponCode = ((CouponCodeBinding) shoppingCartBinding.couponCode).editTextCouponCode.getText().toString();
                Context requireContext2 = checkoutFragment.requireContext();
                androidx.appcompat.app.AlertDialog.Builder couponBuilder = new androidx.appcompat.app.AlertDialog.Builder(requireContext2);
                couponBuilder.setView(R.layout.dialog_progress);
                couponBuilder.setCancelable(false);
                // This untitled, non-cancelable dialog is not closed here; CouponApplyCallback
                // receives it along with the code.
                androidx.appcompat.app.AlertDialog couponDialog = couponBuilder.show();
                // getCouponCode is queued asynchronously: onClick returns at once and the reply
                // arrives in the callback.
                ApiClient.INSTANCE.getService().getCouponCode(couponCode).enqueue(new CouponApplyCallback(checkoutFragment, couponCode, couponDialog));
                return;
            case 4:
                OrderAddressFragment orderAddressFragment = (OrderAddressFragment) this.target;
                AddressFormBinding addressBinding = orderAddressFragment.binding;
                // valid gathers every failed check instead of stopping at the first, so one tap
                // marks all faulty fields.
                boolean valid = true;
                // Position 0 of the salutation spinner counts as nothing chosen; its frame gets
                // the error colour instead of a field error.
                if (addressBinding.salutationSpinner.getSelectedItemPosition() == 0) {
                    AddressFormBinding addressBinding2 = orderAddressFragment.binding;
                    View salutationFrame = addressBinding2.salutationFrame;
                    int color = ContextCompat.getColor(orderAddressFragment.requireContext(), R.color.colorErrorSolid);
                    salutationFrame.setBackground(new ColorDrawable(color));
                    valid = false;
                }
                AddressFormBinding addressBinding3 = orderAddressFragment.binding;
                // Only emptiness is checked for the names, street, zip and city; text made only of
                // spaces passes.
                if (addressBinding3.editTextFirstName.getText().length() == 0) {
                    AddressFormBinding addressBinding4 = orderAddressFragment.binding;
                    addressBinding4.editTextFirstName.setError(orderAddressFragment.getString(R.string.required));
                    valid = false;
                }
                AddressFormBinding addressBinding5 = orderAddressFragment.binding;
                if (addressBinding5.editTextLastName.getText().length() == 0) {
                    AddressFormBinding addressBinding6 = orderAddressFragment.binding;
                    addressBinding6.editTextLastName.setError(orderAddressFragment.getString(R.string.required));
                    valid = false;
                }
                AddressFormBinding addressBinding7 = orderAddressFragment.binding;
                if (addressBinding7.editTextStreetNr.getText().length() == 0) {
                    AddressFormBinding addressBinding8 = orderAddressFragment.binding;
                    addressBinding8.editTextStreetNr.setError(orderAddressFragment.getString(R.string.required));
                    valid = false;
                }
                AddressFormBinding addressBinding9 = orderAddressFragment.binding;
                if (addressBinding9.editTextZip.getText().length() == 0) {
                    AddressFormBinding addressBinding10 = orderAddressFragment.binding;
                    addressBinding10.editTextZip.setError(orderAddressFragment.getString(R.string.required));
                    valid = false;
                }
                AddressFormBinding addressBinding11 = orderAddressFragment.binding;
                if (addressBinding11.editTextCity.getText().length() == 0) {
                    AddressFormBinding addressBinding12 = orderAddressFragment.binding;
                    addressBinding12.editTextCity.setError(orderAddressFragment.getString(R.string.required));
                    valid = false;
                }
                // This is read after the field checks, so the early return still leaves any field
                // errors visible.
                Country[] countryArr = orderAddressFragment.shippingRegions;
                // Without stored shippingRegions no country can be picked and nothing is stored.
                if (countryArr.length == 0) {
                    return;
                }
                AddressFormBinding addressBinding13 = orderAddressFragment.binding;
                // A state is required only when the selected country's state_required equals the
                // string "1"; any other value, null included, makes it optional.
                if (Objects.equals(countryArr[addressBinding13.countrySpinner.getSelectedItemPosition()].getState_required(), "1")) {
                    AddressFormBinding addressBinding14 = orderAddressFragment.binding;
                    if (addressBinding14.stateSpinner.getSelectedItemPosition() == 0) {
                        AddressFormBinding addressBinding15 = orderAddressFragment.binding;
                        View stateFrame = addressBinding15.stateFrame;
                        int color2 = ContextCompat.getColor(orderAddressFragment.requireContext(), R.color.colorErrorSolid);
                        stateFrame.setBackground(new ColorDrawable(color2));
                        valid = false;
                    }
                }
                // On any failed check the marks stay, and nothing is stored or navigated.
                if (valid) {
                    AddressFormBinding addressBinding16 = orderAddressFragment.binding;
                    int selectedItemPosition = addressBinding16.salutationSpinner.getSelectedItemPosition();
                    String salutation;
                    // Salutation entries are offset by one against R.array.salutations because
                    // position 0 is the placeholder: spinner position 2 takes array entry 1.
                    if (selectedItemPosition != 0) {
                        String[] stringArray = orderAddressFragment.getResources().getStringArray(R.array.salutations);
                        salutation = stringArray[selectedItemPosition - 1];
                    } else {
                        salutation = "";
                    }
                    AddressFormBinding addressBinding17 = orderAddressFragment.binding;
                    // Clears an error colour left by an earlier failed attempt.
                    addressBinding17.salutationFrame.setBackground(null);
                    Country[] countryArr2 = orderAddressFragment.shippingRegions;
                    AddressFormBinding addressBinding18 = orderAddressFragment.binding;
                    Country country = countryArr2[addressBinding18.countrySpinner.getSelectedItemPosition()];
                    AddressFormBinding addressBinding19 = orderAddressFragment.binding;
                    State state = null;
                    // A state is attached only when one is picked. Position 0 leaves it null, also
                    // for countries that don't require one.
                    if (addressBinding19.stateSpinner.getSelectedItemPosition() > 0) {
                        State[] stateArr = orderAddressFragment.states;
                        // the state spinner lists only the states of the chosen country
                        ArrayList countryStates = new ArrayList();
                        // Spinner position p maps to index p - 1 of this filtered list, position 0
                        // being the placeholder: position 3 picks the third state of the country.
                        for (State state2 : stateArr) {
                            if (Objects.equals(state2.getCountryCode(), country.getKuerzel())) {
                                countryStates.add(state2);
                            }
                        }
                        AddressFormBinding addressBinding20 = orderAddressFragment.binding;
                        state = (State) countryStates.get(addressBinding20.stateSpinner.getSelectedItemPosition() - 1);
                    }
                    AddressFormBinding addressBinding21 = orderAddressFragment.binding;
                    addressBinding21.stateFrame.setBackground(null);
                    AddressFormBinding addressBinding22 = orderAddressFragment.binding;
                    String firstName = addressBinding22.editTextFirstName.getText().toString();
                    AddressFormBinding addressBinding23 = orderAddressFragment.binding;
                    String lastName = addressBinding23.editTextLastName.getText().toString();
                    AddressFormBinding addressBinding24 = orderAddressFragment.binding;
                    String company = addressBinding24.editTextCompany.getText().toString();
                    AddressFormBinding addressBinding25 = orderAddressFragment.binding;
                    String street = addressBinding25.editTextStreetNr.getText().toString();
                    AddressFormBinding addressBinding26 = orderAddressFragment.binding;
                    String zip = addressBinding26.editTextZip.getText().toString();
                    AddressFormBinding addressBinding27 = orderAddressFragment.binding;
                    String city = addressBinding27.editTextCity.getText().toString();
                    // A country id that is not a valid integer falls back to 1: "7" gives 7, and
                    // "abc" gives 1.
                    Integer parsedCountryId = StringsKt.toIntOrNull(country.getId());
                    int countryId = parsedCountryId != null ? parsedCountryId.intValue() : 1;
                    AddressFormBinding addressBinding28 = orderAddressFragment.binding;
                    // Company and phone go in as typed, with no required check.
                    Address address = new Address(null, salutation, firstName, lastName, company, street, zip, city, countryId, state, addressBinding28.editTextPhone.getText().toString());
                    // The billing flag picks the target: the billing form sets billingAddress, and
                    // any other form sets savedText, which later becomes shipping_address.
                    if (orderAddressFragment.billing) {
                        orderAddressFragment.billingAddress = orderAddressFragment.gson.toJson(address);
                    } else {
                        orderAddressFragment.savedText = orderAddressFragment.gson.toJson(address);
                    }
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(orderAddressFragment.requireContext());
                    // Only the presence of userAuth is checked; for a logged-in user the address
                    // is not added to the stored list here.
                    if (preferences.getString("userAuth", null) == null) {
                        // without a login the entered addresses are kept on the device
                        boolean alreadySaved = false;
                        // Duplicates are found with Address.equals, so an address entered twice is
                        // kept once. After an addition the whole list is rewritten as JSON under
                        // addressesJSON.
                        for (Address savedAddress : orderAddressFragment.addresses) {
                            if (Objects.equals(savedAddress, address)) {
                                alreadySaved = true;
                                break;
                            }
                        }
                        if (!alreadySaved) {
                            orderAddressFragment.addresses.add(address);
                            String addressesJson = orderAddressFragment.gson.toJson(orderAddressFragment.addresses);
                            PreferenceManager.getDefaultSharedPreferences(orderAddressFragment.requireContext()).edit().putString("addressesJSON", addressesJson).apply();
                        }
                    }
                    // Both sides default to 1, so with nothing stored and country id 1 no change
                    // is flagged. A different country sets cartHasChanged, and the new id is saved
                    // for the next comparison either way.
                    int lastCountryId = preferences.getInt("lastCountryId", 1);
                    Country[] countryArr3 = orderAddressFragment.shippingRegions;
                    AddressFormBinding addressBinding29 = orderAddressFragment.binding;
                    // The selected country id is parsed again with the same fallback to 1.
                    Integer parsedSelectedCountryId = StringsKt.toIntOrNull(countryArr3[addressBinding29.countrySpinner.getSelectedItemPosition()].getId());
                    int selectedCountryId = parsedSelectedCountryId != null ? parsedSelectedCountryId.intValue() : 1;
                    if (lastCountryId != selectedCountryId) {
                        preferences.edit().putBoolean("cartHasChanged", true).apply();
                    }
                    preferences.edit().putInt("lastCountryId", selectedCountryId).apply();
                    AddressFormBinding addressBinding30 = orderAddressFragment.binding;
                    // With the differing-shipping box ticked, a second instance of this form is
                    // pushed for the shipping address, carrying the billing address just stored.
                    // Otherwise the checkout screen follows at once.
                    if (addressBinding30.checkBoxDifferingShippingAddress.isChecked()) {
                        OrderAddressFragment shippingFragment = OrderAddressFragment.Companion.newInstance(orderAddressFragment.cartId, orderAddressFragment.email, orderAddressFragment.billingAddress);
                        FragmentManager parentFragmentManager = orderAddressFragment.getParentFragmentManager();
                        FragmentTransaction shippingTransaction = parentFragmentManager.beginTransaction();
                        // The SHIPPING tag and back-stack name let this step be found or popped by
                        // name.
                        shippingTransaction.add(R.id.frame_shopping_cart, shippingFragment, "SHIPPING");
                        shippingTransaction.addToBackStack("SHIPPING");
                        // commit is asynchronous, so the shipping form appears after this listener
                        // returns.
                        shippingTransaction.commit();
                        return;
                    }
                    // CheckoutFragment receives the cart id, the email and both address JSON
                    // strings through its arguments.
                    Bundle checkoutArguments = new Bundle();
                    checkoutArguments.putInt("cartId", orderAddressFragment.cartId);
                    checkoutArguments.putString("email", orderAddressFragment.email);
                    checkoutArguments.putString("billing_address", orderAddressFragment.billingAddress);
                    checkoutArguments.putString("shipping_address", orderAddressFragment.savedText);
                    Fragment nextCheckoutFragment = new CheckoutFragment();
                    nextCheckoutFragment.setArguments(checkoutArguments);
                    FragmentManager parentFragmentManager2 = orderAddressFragment.getParentFragmentManager();
                    FragmentTransaction checkoutTransaction = parentFragmentManager2.beginTransaction();
                    // Using add rather than replace keeps the address form under the checkout
                    // screen, and the back-stack entry lets Back return to it.
                    checkoutTransaction.add(R.id.frame_shopping_cart, nextCheckoutFragment, null);
                    checkoutTransaction.addToBackStack(null);
                    checkoutTransaction.commit();
                    return;
                }
                return;
            case 5:
                PriceSuggestionFragment priceSuggestionFragment = (PriceSuggestionFragment) this.target;
                // The default-locale NumberFormat reads "12,50" as 12.5 on a German device. parse
                // stops at the first unreadable character, so "12abc" gives 12.
                NumberFormat numberFormat = NumberFormat.getInstance();
                FragmentPriceSuggestionBinding priceSuggestionBinding = priceSuggestionFragment.binding;
                Number number;
                try {
                    number = numberFormat.parse(priceSuggestionBinding.editTextPrice.getText().toString());
                } catch (ParseException e) {
                    // an unreadable price is reported like a missing one
                    number = null;
                }
                if (number == null) {
                    priceSuggestionBinding.editTextPrice.setError(priceSuggestionFragment.getString(R.string.error));
                    return;
                }
                Context context2 = priceSuggestionFragment.getContext();
                // Unlike the registration dialog, this one stays cancelable; PriceOfferCallback
                // receives it together with the fragment.
                AlertDialog offerDialog = new AlertDialog.Builder(context2).setView(R.layout.dialog_progress).show();
                Book book2 = priceSuggestionFragment.book;
                // Same id rule as adding to cart: data source 2 sends the order number, and any
                // other source sends the numeric id.
                String offerBookId = book2.getDataSource() == 2 ? book2.getOrderNumber() : String.valueOf(book2.getId());
                Book book3 = priceSuggestionFragment.book;
                int offerBookType = book3.getDataSource();
                double price = number.doubleValue();
                Integer[] expirationHours = PriceSuggestionFragment.EXPIRATION_HOURS;
                // The expiration spinner position indexes EXPIRATION_HOURS directly, so position 0
                // takes entry 0 and the array must list hours in the spinner's order.
                int hours = expirationHours[priceSuggestionBinding.spinnerExpiration.getSelectedItemPosition()].intValue();
                String message = priceSuggestionBinding.editTextMessage.getText().toString();
                ApiClient.INSTANCE.getService().createPriceOffer(new UserPriceOfferRequest(offerBookId, offerBookType, price, hours, message)).enqueue(new PriceOfferCallback(offerDialog, priceSuggestionFragment));
                return;
            case 6:
                RefineSearchFragment refineSearchFragment = (RefineSearchFragment) this.target;
                RefineSearchBinding refineSearchBinding = refineSearchFragment.binding;
                refineSearchBinding.isbnEditText.getText().clear();
                return;
            case 7:
                RegisterFragment registerFragment = (RegisterFragment) this.target;
                SignupBinding signupBinding = registerFragment.binding;
                // The username only has to be non-empty, and spaces count as content.
                String username = signupBinding.editTextUsername.getText().toString();
                SignupBinding signupBinding2 = registerFragment.binding;
                // Each field's error is set or cleared on every tap, so corrected fields lose
                // their marker.
                signupBinding2.editTextUsername.setError(username.length() == 0 ? registerFragment.getString(R.string.required) : null);
                SignupBinding signupBinding3 = registerFragment.binding;
                String email = signupBinding3.editTextEmail.getText().toString();
                SignupBinding signupBinding4 = registerFragment.binding;
                // Email validity uses the platform's Patterns.EMAIL_ADDRESS matcher on the whole
                // text.
                signupBinding4.editTextEmail.setError(Patterns.EMAIL_ADDRESS.matcher(email).matches() ? null : registerFragment.getString(R.string.invalid_email_address));
                SignupBinding signupBinding5 = registerFragment.binding;
                final String password = signupBinding5.editTextPassword.getText().toString();
                SignupBinding signupBinding6 = registerFragment.binding;
                // Allowed length is 8 to 100 characters inclusive: 7 fails, 8 and 100 pass, and
                // 101 fails.
                signupBinding6.editTextPassword.setError(password.length() >= 8 && password.length() <= 100 ? null : registerFragment.getString(R.string.password_length));
                SignupBinding signupBinding7 = registerFragment.binding;
                final String confirmPassword = signupBinding7.editTextConfirmPassword.getText().toString();
                SignupBinding signupBinding8 = registerFragment.binding;
                // The confirmation must equal the password exactly, case included.
                signupBinding8.editTextConfirmPassword.setError(Objects.equals(confirmPassword, password) ? null : registerFragment.getString(R.string.passwords_do_not_match));
                SignupBinding signupBinding9 = registerFragment.binding;
                View termsView = signupBinding9.checkBoxTerms;
                SignupBinding signupBinding10 = registerFragment.binding;
                ColorDrawable termsBackground = null;
                // An unticked terms box gets the error colour; a ticked one gets a null
                // background, which clears an earlier mark.
                if (!signupBinding10.checkBoxTerms.isChecked()) {
                    int color3 = ContextCompat.getColor(registerFragment.requireContext(), R.color.colorErrorSolid);
                    termsBackground = new ColorDrawable(color3);
                }
                termsView.setBackground(termsBackground);
                // The setError calls above only mark fields, so the same checks are repeated here
                // to decide whether to go on. While any field fails, a ticked terms box never
                // starts registration.
                if (username.length() == 0 || !Patterns.EMAIL_ADDRESS.matcher(email).matches() || password.length() < 8 || password.length() > 100 || !Objects.equals(confirmPassword, password)) {
                    return;
                }
                SignupBinding signupBinding11 = registerFragment.binding;
                // Registration is sent only with the terms box ticked; the non-cancelable dialog
                // goes to RegisterCallback together with the email and username.
                if (signupBinding11.checkBoxTerms.isChecked()) {
                    Context context3 = registerFragment.getContext();
                    AlertDialog registerDialog = new AlertDialog.Builder(context3).setView(R.layout.dialog_progress).setCancelable(false).show();
                    UserRegistrationRequest userRegistrationRequest = new UserRegistrationRequest(username, password, email);
                    ApiClient.INSTANCE.getService().registerUser(userRegistrationRequest).enqueue(new RegisterCallback(registerFragment, email, username, registerDialog));
                    return;
                }
                return;
            default:
                SellerSearchFragment sellerSearchFragment = (SellerSearchFragment) this.target;
                SellerSearchBinding sellerSearchBinding = sellerSearchFragment.binding;
                // Fields are read as typed, so empty ones are passed as empty strings, not null.
                String title = sellerSearchBinding.editTextTitle.getText().toString();
                SellerSearchBinding sellerSearchBinding2 = sellerSearchFragment.binding;
                String author = sellerSearchBinding2.editTextAuthor.getText().toString();
                SellerSearchBinding sellerSearchBinding3 = sellerSearchFragment.binding;
                String orderNo = sellerSearchBinding3.editTextOrderNo.getText().toString();
                String storagePlace = sellerSearchFragment.binding.editTextStoragePlace.getText().toString();
                String sellerId = PreferenceManager.getDefaultSharedPreferences(sellerSearchFragment.requireContext()).getString("sellerId", null);
                // Only title, author, order number, storage place and seller id are filled in. A
                // missing or non-integer seller id becomes null.
                Search search = new Search(1, null, title, null, null, author, null, null, null, orderNo, null, sellerId != null ? StringsKt.toIntOrNull(sellerId) : null, null, null, null, null, null, null);
                search.setStorage_place(storagePlace);
                Fragment bookResultsFragment = new SearchResultsFragment();
                // The search travels as Gson JSON under searchJSON, so its field names are what
                // SearchResultsFragment receives.
                String searchJson = new Gson().toJson(search);
                Bundle bundle2 = new Bundle();
                bundle2.putString("searchJSON", searchJson);
                bookResultsFragment.setArguments(bundle2);
                FragmentManager parentFragmentManager3 = sellerSearchFragment.getParentFragmentManager();
                FragmentTransaction resultsTransaction = parentFragmentManager3.beginTransaction();
                // The results are added on top of the search form in frame_search with the tag
                // RESULTS, and the back-stack entry lets Back return to the form.
                resultsTransaction.add(R.id.frame_search, bookResultsFragment, "RESULTS");
                resultsTransaction.addToBackStack(null);
                resultsTransaction.commit();
                return;
        }
    }
}
