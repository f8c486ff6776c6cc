/*
 * Dispatches clicks from many screens through one listener class. The action number chosen at
 * construction picks the branch, and the stored fragment is cast to the type that branch expects.
 * The branches pop or push fragments, drop the checkout shipping address, open a password-reset
 * dialog and start a search limited to one seller. Others parse a price reply or pack a seller's
 * image folder into a zip that is offered for upload. State flows through the fragments' view
 * bindings, the default SharedPreferences and the parent fragment managers, so most branches need
 * their fragment to be attached when the click arrives.
 */
package app.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.format.Formatter;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;

import com.google.gson.Gson;

import de.lordenor.buchfreund.BookDetailsFragment;
import de.lordenor.buchfreund.R;
import de.lordenor.buchfreund.StartLayoutFragment;
import de.lordenor.buchfreund.model.Book;
import de.lordenor.buchfreund.model.Search;
import de.lordenor.buchfreund.sellermenu.SellerMenuActivity;
import de.lordenor.buchfreund.sellermenu.UploadsFragment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.databinding.FragmentSellerBinding;
import app.databinding.FragmentSellerPriceSuggestionDetailsBinding;
import databinding.RefineSearchBinding;
import app.binding.DialogForgotPasswordBinding;
import app.upload.DirectContactDetailsFragment;
import app.upload.PriceOfferDetailsFragment;
import app.upload.UploadImagesClickListener;
import kotlin.io.ByteStreamsKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class MultiActionClickListener2 implements View.OnClickListener {
    // selects which fragment's click handler runs
    public final int action;
    public final Fragment fragment;

    /**
     * The action must match the fragment's type. For example, action 2 with a fragment that is not
     * a CheckoutFragment fails with a ClassCastException at the first click, not here.
     */
    public MultiActionClickListener2(Fragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        File[] files;
        // Values 0 to 8 have their own branch; 9 and every other number fall into the uploads
        // branch at the end.
        switch (this.action) {
            case 0:
                AddressFragment addressFragment = (AddressFragment) this.fragment;
                Intrinsics.checkNotNullParameter(addressFragment, "this$0");
                // Popping the parent manager's back stack returns to the screen that added this
                // one; with an empty stack nothing changes.
                addressFragment.getParentFragmentManager().popBackStack();
                return;
            case 1:
                BookDetailsFragment bookDetailsFragment = (BookDetailsFragment) this.fragment;
                Intrinsics.checkNotNullParameter(bookDetailsFragment, "this$0");
                // The launcher stored in requestStoragePermissionLauncher is handed the camera
                // permission string; its registered result callback decides what happens next.
                bookDetailsFragment.requestStoragePermissionLauncher.launch("android.permission.CAMERA");
                return;
            case 2:
                CheckoutFragment checkoutFragment = (CheckoutFragment) this.fragment;
                Intrinsics.checkNotNullParameter(checkoutFragment, "this$0");
                // With the shipping address cleared, the label shows the billing-address text and
                // the clicked button itself is hidden.
                checkoutFragment.shippingAddress = null;
                app.databinding.FragmentCheckoutBinding binding = checkoutFragment.binding;
                Intrinsics.checkNotNull(binding);
                binding.shippingAddressText.setText(R.string.to_billing_address);
                view.setVisibility(View.GONE);
                // Preferences and cart are only touched when a fragment tagged SHIPPING is
                // present; otherwise the branch ends after updating the label.
                Fragment shippingFragment = checkoutFragment.getParentFragmentManager().findFragmentByTag("SHIPPING");
                if (shippingFragment != null) {
                    FragmentManager parentFragmentManager = checkoutFragment.getParentFragmentManager();
                    FragmentTransaction transaction = parentFragmentManager.beginTransaction();
                    transaction.remove(shippingFragment);
                    transaction.commit();
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(checkoutFragment.requireContext());
                    // a different country changes the shipping costs of the cart
                    if (preferences.getInt("lastCountryId", 1) != checkoutFragment.getBillingAddress().getCountryId()) {
                        preferences.edit().putBoolean("cartHasChanged", true).apply();
                    }
                    // The stored country is updated either way. Example: with nothing stored the
                    // read gives 1, so a billing country of 3 sets cartHasChanged to true and
                    // stores 3, and a later comparison against country 3 no longer sets the flag.
                    preferences.edit().putInt("lastCountryId", checkoutFragment.getBillingAddress().getCountryId()).apply();
                    // apply() updates the in-memory preference values at once, so loadCart already
                    // sees both writes.
                    checkoutFragment.loadCart();
                    return;
                }
                return;
            case 3:
                LoginFragment loginFragment = (LoginFragment) this.fragment;
                Intrinsics.checkNotNullParameter(loginFragment, "this$0");
                DialogForgotPasswordBinding dialogBinding = DialogForgotPasswordBinding.inflate(loginFragment.getLayoutInflater());
                // The positive button gets a null listener here, and its real handler is attached
                // only after show(). The buttons exist only once the dialog is shown, and a
                // handler set on the button itself does not close the dialog on its own.
                AlertDialog dialog = new AlertDialog.Builder(loginFragment.getContext()).setTitle(R.string.forgot_password).setMessage(R.string.forgot_password_message).setView((FrameLayout) dialogBinding.root).setPositiveButton(R.string.reset_password, null).setNegativeButton(android.R.string.cancel, null).create();
                Window window = dialog.getWindow();
                if (window != null) {
                    // STATE_VISIBLE asks for the soft keyboard to open together with the dialog.
                    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                }
                dialog.show();
                // Button -1 is DialogInterface.BUTTON_POSITIVE. Its handler receives the dialog
                // binding, the fragment and the dialog.
                create_listener:
                dialog.getButton(-1).setOnClickListener(new ActionClickListener(dialogBinding, loginFragment, dialog, 1));
                return;
            case 4:
                RefineSearchFragment refineSearchFragment = (RefineSearchFragment) this.fragment;
                Intrinsics.checkNotNullParameter(refineSearchFragment, "this$0");
                RefineSearchBinding refineSearchBinding = refineSearchFragment.binding;
                Intrinsics.checkNotNull(refineSearchBinding);
                // Only the order number field of the refine-search form is emptied.
                refineSearchBinding.orderNoEditText.getText().clear();
                return;
            case 5:
                SellerFragment sellerFragment = (SellerFragment) this.fragment;
                SellerFragment.SellerFragmentFactory sellerFragmentFactory = SellerFragment.factory;
                Intrinsics.checkNotNullParameter(sellerFragment, "this$0");
                FragmentSellerBinding binding2 = sellerFragment.binding;
                Intrinsics.checkNotNull(binding2);
                // Texts are checked after trimming, so a field of spaces counts as empty. Example:
                // author "  " with title, ISBN and full text empty ends the click at the check
                // below, before the keyboard is touched.
                Editable authorText = binding2.editTextAuthor.getText();
                Intrinsics.checkNotNullExpressionValue(authorText, "binding.editTextAuthor.text");
                // nothing to search for when all fields are blank
                if (StringsKt.trim(authorText).length() == 0) {
                    FragmentSellerBinding binding3 = sellerFragment.binding;
                    Intrinsics.checkNotNull(binding3);
                    Editable titleText = ((EditText) binding3.editTextTitle).getText();
                    Intrinsics.checkNotNullExpressionValue(titleText, "binding.editTextTitle.text");
                    if (StringsKt.trim(titleText).length() == 0) {
                        FragmentSellerBinding binding4 = sellerFragment.binding;
                        Intrinsics.checkNotNull(binding4);
                        Editable isbnText = ((EditText) binding4.editTextIsbn).getText();
                        Intrinsics.checkNotNullExpressionValue(isbnText, "binding.editTextIsbn.text");
                        if (StringsKt.trim(isbnText).length() == 0) {
                            FragmentSellerBinding binding5 = sellerFragment.binding;
                            Intrinsics.checkNotNull(binding5);
                            Editable fullTextText = binding5.editTextFullText.getText();
                            Intrinsics.checkNotNullExpressionValue(fullTextText, "binding.editTextFullText.text");
                            if (StringsKt.trim(fullTextText).length() == 0) {
                                return;
                            }
                        }
                    }
                }
                Context context = sellerFragment.getContext();
                // The keyboard is hidden only when a context is attached and yields an
                // InputMethodManager; a null window token is passed when the fragment has no view.
                InputMethodManager inputMethodManager = null;
                Object systemService;
                if (context != null) {
                    systemService = context.getSystemService("input_method");
                } else {
                    systemService = null;
                }
                if (systemService instanceof InputMethodManager) {
                    inputMethodManager = (InputMethodManager) systemService;
                }
                if (inputMethodManager != null) {
                    View fragmentView = sellerFragment.getView();
                    inputMethodManager.hideSoftInputFromWindow(fragmentView != null ? fragmentView.getWindowToken() : null, 0);
                }
                FragmentSellerBinding binding6 = sellerFragment.binding;
                Intrinsics.checkNotNull(binding6);
                // The Search receives the untrimmed texts, so leading or trailing spaces reach the
                // query as typed.
                String fullText = binding6.editTextFullText.getText().toString();
                FragmentSellerBinding binding7 = sellerFragment.binding;
                Intrinsics.checkNotNull(binding7);
                String author = binding7.editTextAuthor.getText().toString();
                FragmentSellerBinding binding8 = sellerFragment.binding;
                Intrinsics.checkNotNull(binding8);
                String title = binding8.editTextTitle.getText().toString();
                FragmentSellerBinding binding9 = sellerFragment.binding;
                Intrinsics.checkNotNull(binding9);
                String isbn = binding9.editTextIsbn.getText().toString();
                int sellerId = sellerFragment.getSeller().getId();
                // The arguments are page 1, full text, title, ISBN, a null asin and author. The
                // seller's id fills the seller slot, and every other filter stays null.
                Search search = new Search(1, fullText, title, isbn, null, author, null, null, null, null, null, Integer.valueOf(sellerId), null, null, null, null, null, null);
                String searchJson = new Gson().toJson(search);
                Fragment parentFragment = sellerFragment.getParentFragment();
                if (parentFragment != null) {
                    // the results open in the container of the hosting screen
                    int containerId = R.id.frame_start;
                    // Example: a SellerFragment hosted in a BookResultsFragment adds its results
                    // to R.id.fragment_container. Under any host not listed here the click ends
                    // after the keyboard was hidden.
                    if (!(parentFragment instanceof StartFragment)) {
                        if ((parentFragment instanceof BookResultsFragment) || (parentFragment instanceof SearchResultsFragment)) {
                            containerId = R.id.fragment_container;
                        } else if (parentFragment instanceof AntiquariansHostFragment) {
                            containerId = R.id.frame_antiquarians;
                        } else if (parentFragment instanceof ShoppingCartFragment) {
                            containerId = R.id.frame_shopping_cart;
                        } else {
                            return;
                        }
                    }
                    SearchResultsFragment searchResultsFragment = new SearchResultsFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("searchJSON", searchJson);
                    // sourceIndex is passed on unchanged from the seller screen.
                    bundle.putInt("sourceIndex", sellerFragment.sourceIndex);
                    searchResultsFragment.setArguments(bundle);
                    FragmentManager parentFragmentManager2 = sellerFragment.getParentFragmentManager();
                    FragmentTransaction transaction2 = parentFragmentManager2.beginTransaction();
                    // add together with addToBackStack keeps the seller screen underneath, so Back
                    // returns to it.
                    transaction2.add(containerId, searchResultsFragment, null);
                    transaction2.addToBackStack(null);
                    transaction2.commit();
                    return;
                }
                // With no parent fragment no search is started.
                return;
            case 6:
                StartLayoutFragment startLayoutFragment = (StartLayoutFragment) this.fragment;
                StartLayoutFragment.HistoryStore historyStore = StartLayoutFragment.historyStore;
                Intrinsics.checkNotNullParameter(startLayoutFragment, "this$0");
                AddressBookFragment addressBookFragment = new AddressBookFragment();
                FragmentManager parentFragmentManager3 = startLayoutFragment.getParentFragmentManager();
                FragmentTransaction transaction3 = parentFragmentManager3.beginTransaction();
                // Reordering allowed lets the fragment manager optimise this transaction together
                // with other pending ones.
                transaction3.setReorderingAllowed(true);
                transaction3.add(R.id.frame_start, addressBookFragment, null);
                transaction3.addToBackStack(null);
                transaction3.commit();
                // The popup is dismissed after the transaction is committed; a null popup is
                // skipped.
                PopupWindow popupWindow = startLayoutFragment.popupWindow;
                if (popupWindow != null) {
                    popupWindow.dismiss();
                    return;
                }
                return;
            case 7:
                DirectContactDetailsFragment directContactDetailsFragment = (DirectContactDetailsFragment) this.fragment;
                DirectContactDetailsFragment.Factory factory = DirectContactDetailsFragment.factory;
                Intrinsics.checkNotNullParameter(directContactDetailsFragment, "this$0");
                Fragment bookDetailsFragment2 = new BookDetailsFragment();
                Bundle bundle2 = new Bundle();
                Gson gson = new Gson();
                Book book = directContactDetailsFragment.book;
                if (book != null) {
                    // The book goes into the new fragment's arguments as JSON under the key
                    // bookJSON.
                    bundle2.putString("bookJSON", gson.toJson(book));
                    bookDetailsFragment2.setArguments(bundle2);
                    FragmentManager parentFragmentManager4 = directContactDetailsFragment.getParentFragmentManager();
                    FragmentTransaction transaction4 = parentFragmentManager4.beginTransaction();
                    int frameId;
                    // The target frame depends on the hosting activity. SellerMenuActivity uses
                    // its direct-contact frame, and any other activity uses the main frame.
                    if (directContactDetailsFragment.getActivity() instanceof SellerMenuActivity) {
                        frameId = R.id.frame_direct_contact;
                    } else {
                        frameId = R.id.frame_main;
                    }
                    transaction4.add(frameId, bookDetailsFragment2, null);
                    transaction4.addToBackStack(null);
                    transaction4.commit();
                    return;
                }
                // A null book means the property was never set.
                // throwUninitializedPropertyAccessException always throws, so the throw null after
                // it is never reached.
                Intrinsics.throwUninitializedPropertyAccessException("book");
                throw null;
            case 8:
                PriceOfferDetailsFragment priceOfferDetailsFragment = (PriceOfferDetailsFragment) this.fragment;
                Intrinsics.checkNotNullParameter(priceOfferDetailsFragment, "this$0");
                // NumberFormat.getInstance uses the default locale, so the decimal separator
                // follows the device settings. parse reads from the start and may stop early:
                // "12abc" gives 12, while "abc" or an empty field throws ParseException.
                NumberFormat numberFormat = NumberFormat.getInstance();
                FragmentSellerPriceSuggestionDetailsBinding priceBinding = priceOfferDetailsFragment.getBinding();
                Intrinsics.checkNotNull(priceBinding);
                Number parse;
                try {
                    parse = numberFormat.parse(priceBinding.editTextAcceptedPrice.getText().toString());
                } catch (ParseException e) {
                    // input that is not a number is reported as an error
                    parse = null;
                }
                if (parse == null) {
                    FragmentSellerPriceSuggestionDetailsBinding priceBinding2 = priceOfferDetailsFragment.getBinding();
                    Intrinsics.checkNotNull(priceBinding2);
                    priceBinding2.editTextAcceptedPrice.setError(priceOfferDetailsFragment.getString(R.string.error));
                    return;
                } else {
                    // The parsed Number is handed on as a double; for example, 12 parsed as a Long
                    // becomes 12.0.
                    priceOfferDetailsFragment.submitResponse(parse.doubleValue());
                    return;
                }
            default:
                UploadsFragment uploadsFragment = (UploadsFragment) this.fragment;
                Intrinsics.checkNotNullParameter(uploadsFragment, "this$0");
                SharedPreferences uploadPreferences = PreferenceManager.getDefaultSharedPreferences(uploadsFragment.requireContext());
                // Without a stored seller id, or when the folder named after it under the app's
                // files directory is not a directory, listFiles yields null and the click does
                // nothing.
                String storedSellerId = uploadPreferences.getString("sellerId", null);
                if (storedSellerId != null && (files = new File(uploadsFragment.requireContext().getFilesDir(), storedSellerId).listFiles()) != null) {
                    // The progress dialog cannot be cancelled and is dismissed only after the zip
                    // stream has been closed.
                    Dialog progressDialog = new AlertDialog.Builder(uploadsFragment.getContext()).setTitle(R.string.creating_zip_file).setCancelable(false).show();
                    Context uploadsContext = uploadsFragment.getContext();
                    try {
                        // The zip goes into the cache directory with a name starting with bilder
                        // and ending in .zip. With no context, createTempFile falls back to the
                        // system temporary directory.
                        File zipFile = File.createTempFile("bilder", ".zip", uploadsContext != null ? uploadsContext.getCacheDir() : null);
                        ZipOutputStream zipOutputStream = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)));
                        // pack every image of the seller into the zip, closing each stream on failure too
                        try {
                            for (File file : files) {
                                BufferedInputStream bufferedInputStream = new BufferedInputStream(new FileInputStream(file));
                                try {
                                    // Each entry is named after the file alone, so the archive is
                                    // flat. An empty folder produces a zip with no entries, and
                                    // the upload dialog still appears.
                                    zipOutputStream.putNextEntry(new ZipEntry(file.getName()));
                                    // copyTo moves the bytes in chunks of 8192 until the file's
                                    // stream ends.
                                    ByteStreamsKt.copyTo(bufferedInputStream, zipOutputStream, 8192);
                                } catch (Throwable copyError) {
                                    try {
                                        throw copyError;
                                    } catch (Throwable rethrown) {
                                        // closeFinally closes the input stream and attaches any
                                        // close failure to the original error as a suppressed
                                        // exception before it propagates.
                                        CloseableKt.closeFinally(bufferedInputStream, copyError);
                                        throw rethrown;
                                    }
                                }
                                CloseableKt.closeFinally(bufferedInputStream, null);
                            }
                        } catch (Throwable zipError) {
                            try {
                                throw zipError;
                            } finally {
                                CloseableKt.closeFinally(zipOutputStream, zipError);
                            }
                        }
                        // The zip stream must be closed before the file length is read, otherwise
                        // buffered bytes and the archive's closing records would be missing from
                        // the size shown.
                        CloseableKt.closeFinally(zipOutputStream, null);
                        progressDialog.dismiss();
                        String formatFileSize = Formatter.formatFileSize(uploadsFragment.getContext(), zipFile.length());
                        // Upload hands the preferences, zip file, file list and seller id to
                        // UploadImagesClickListener. Cancel only closes the dialog and leaves the
                        // zip in the cache.
                        new AlertDialog.Builder(uploadsFragment.getContext()).setTitle(R.string.upload_zip_file).setMessage(uploadsFragment.getString(R.string.upload_zip_file_size, formatFileSize)).setPositiveButton(R.string.upload, new UploadImagesClickListener(uploadsFragment, uploadPreferences, zipFile, files, storedSellerId)).setNegativeButton(android.R.string.cancel, null).show();
                        return;
                    } catch (Throwable undeclared) {
                        // Any failure, including the checked IOException from creating the file,
                        // is rethrown unchanged through sneakyThrow.
                        throw sneakyThrow(undeclared);
                    }
                }
                return;
        }
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so the unchecked cast has no effect
        // at run time and the original Throwable is thrown as it is. The RuntimeException return
        // type only lets callers write throw, so the compiler sees the branch end.
        throw (T) thrown;
    }
}
