/*
 * Dispatches clicks for another set of screens using the same scheme. The constructor stores a
 * target and a case number, and onClick casts the target to that case's type and runs its action.
 * The actions include opening a page, pushing a price-suggestion screen built from JSON, adding an
 * offered book to the cart over the network, clearing search inputs, starting a barcode scan or a
 * camera permission request, and popping a child back stack. The target's type must match the case
 * number or the cast fails, and any unmatched number reaches the default branch, which expects an
 * UploadDetailsFragment.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;

import com.google.gson.Gson;

import de.lordenor.buchfreund.AboutActivity;
import de.lordenor.buchfreund.BarcodeCaptureActivity;
import de.lordenor.buchfreund.BookDetailsFragment;
import de.lordenor.buchfreund.R;
import de.lordenor.buchfreund.ShoppingCartListFragment;
import de.lordenor.buchfreund.model.BookRequest;
import de.lordenor.buchfreund.model.seller.UserPriceOffer;
import de.lordenor.buchfreund.sellermenu.SellerLoginActivity;
import de.lordenor.buchfreund.sellermenu.SellerSearchFragment;
import databinding.RefineSearchBinding;
import databinding.SellerSearchBinding;
import app.upload.PriceSuggestionsHostFragment;
import app.upload.UploadDetailsFragment;
import kotlin.jvm.internal.Intrinsics;

public final class ClickHandler implements View.OnClickListener {
    /**
     * Fixed at construction; it selects the single branch that onClick runs.
     */
    public final int $case_id;
    public final Object target;

    public ClickHandler(Object obj, int i) {
        this.$case_id = i;
        this.target = obj;
    }

    @Override
    public final void onClick(View view) {
        // Each branch ends in a return, so exactly one action runs per click.
        switch (this.$case_id) {
            case 0: {
                AboutActivity aboutActivity = (AboutActivity) this.target;
                int defaultIndex = AboutActivity.DEFAULT_INDEX;
                Intrinsics.checkNotNullParameter(aboutActivity, "this$0");
                // Opens a fixed page address through the activity's openUrl helper.
                aboutActivity.openUrl("https://www.shop.example/de/service/datenschutz");
                return;
            }
            case 1: {
                BookDetailsFragment bookDetailsFragment = (BookDetailsFragment) this.target;
                int defaultValue = BookDetailsFragment.DEFAULT_VALUE;
                Intrinsics.checkNotNullParameter(bookDetailsFragment, "this$0");
                FragmentManager parentFragmentManager = bookDetailsFragment.getParentFragmentManager();
                FragmentTransaction transaction = parentFragmentManager.beginTransaction();
                // With an existing offer, the offer itself is serialized for
                // PriceSuggestionStatusFragment. Otherwise the book is serialized and a fresh
                // PriceSuggestionFragment is built.
                if (bookDetailsFragment.userPriceOffer != null) {
                    String json = new Gson().toJson(bookDetailsFragment.userPriceOffer);
                    PriceSuggestionStatusFragment.Factory factory = PriceSuggestionStatusFragment.factory;
                    Intrinsics.checkNotNullExpressionValue(json, "json");
                    // The factory builds the status screen from the serialized offer.
                    transaction.add(R.id.fragment_container, factory.newInstance(json), null);
                } else {
                    String json = new Gson().toJson(bookDetailsFragment.book);
                    Intrinsics.checkNotNullExpressionValue(json, "json");
                    Fragment priceSuggestionFragment = new PriceSuggestionFragment();
                    Bundle bundle = new Bundle();
                    // The new screen reads the book from the "bookJson" argument.
                    bundle.putString("bookJson", json);
                    priceSuggestionFragment.setArguments(bundle);
                    transaction.add(R.id.fragment_container, priceSuggestionFragment, null);
                }
                // Both branches add their screen on top of fragment_container and record a
                // back-stack entry, so Back returns to the book details.
                transaction.addToBackStack(null);
                transaction.commit();
                return;
            }
            case 2: {
                PriceSuggestionStatusFragment priceSuggestionStatusFragment = (PriceSuggestionStatusFragment) this.target;
                Intrinsics.checkNotNullParameter(priceSuggestionStatusFragment, "this$0");
                Context context = priceSuggestionStatusFragment.getContext();
                // The progress dialog is shown before the request and handed to AddToCartCallback
                // along with the preferences and the fragment.
                AlertDialog dialog = new AlertDialog.Builder(context).setView(R.layout.dialog_progress).show();
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(priceSuggestionStatusFragment.requireContext());
                // The cart UUID comes from the default preferences and is null when none has been
                // stored.
                String cartUuid = preferences.getString("shoppingCartUUID", null);
                UserPriceOffer userPriceOffer = priceSuggestionStatusFragment.priceOffer;
                // priceOffer is a late-set field. Reading it before it has been assigned throws,
                // and that check is repeated before each of the four reads below.
                if (userPriceOffer == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("priceOffer");
                    throw null;
                }
                // The book id is converted to a string for the request.
                String bookId = String.valueOf(userPriceOffer.getBookId());
                UserPriceOffer userPriceOffer2 = priceSuggestionStatusFragment.priceOffer;
                if (userPriceOffer2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("priceOffer");
                    throw null;
                }
                Integer dataSource = userPriceOffer2.getDataSource();
                UserPriceOffer userPriceOffer3 = priceSuggestionStatusFragment.priceOffer;
                if (userPriceOffer3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("priceOffer");
                    throw null;
                }
                Integer sellerId = userPriceOffer3.getBook().getSellerId();
                UserPriceOffer userPriceOffer4 = priceSuggestionStatusFragment.priceOffer;
                if (userPriceOffer4 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("priceOffer");
                    throw null;
                }
                Integer offerId = userPriceOffer4.getId();
                // Argument order is cart UUID, book id as a string, data source, seller id, offer id.
                BookRequest request = new BookRequest(cartUuid, bookId, dataSource, sellerId, offerId);
                ApiClient apiClient = ApiClient.INSTANCE;
                // Queues the quantity increase asynchronously; the click returns at once.
                apiClient.getService().increaseCartItemQuantity(request).enqueue(new AddToCartCallback(dialog, preferences, priceSuggestionStatusFragment));
                return;
            }
            case 3: {
                RefineSearchFragment refineSearchFragment = (RefineSearchFragment) this.target;
                int sourceDefault = RefineSearchFragment.SOURCE_DEFAULT;
                Intrinsics.checkNotNullParameter(refineSearchFragment, "this$0");
                RefineSearchBinding refineSearchBinding = refineSearchFragment.binding;
                Intrinsics.checkNotNull(refineSearchBinding);
                // Clears only the full-text field; other refine inputs keep their values.
                refineSearchBinding.fullTextEditText.getText().clear();
                return;
            }
            case 4: {
                ShoppingCartListFragment.CouponCodeAdapter selectedCouponHolder = (ShoppingCartListFragment.CouponCodeAdapter) this.target;
                Intrinsics.checkNotNullParameter(selectedCouponHolder, "this$0");
                selectedCouponHolder.handleClick();
                return;
            }
            case 5: {
                SellerLoginActivity sellerLoginActivity = (SellerLoginActivity) this.target;
                int defaultIndex = SellerLoginActivity.DEFAULT_INDEX;
                Intrinsics.checkNotNullParameter(sellerLoginActivity, "this$0");
                // Sends the same scan request as the advanced search screen: autofocus on, flash
                // off, with the result returned through the activity's scanLauncher.
                Intent intent = new Intent(sellerLoginActivity, BarcodeCaptureActivity.class);
                intent.putExtra("AutoFocus", true);
                intent.putExtra("UseFlash", false);
                sellerLoginActivity.scanLauncher.launch(intent);
                return;
            }
            case 6: {
                PriceSuggestionsHostFragment priceSuggestionsFragment2 = (PriceSuggestionsHostFragment) this.target;
                int initialIndex = PriceSuggestionsHostFragment.INITIAL_INDEX;
                Intrinsics.checkNotNullParameter(priceSuggestionsFragment2, "this$0");
                // Pops the child back stack, so only the nested screen goes back.
                priceSuggestionsFragment2.getChildFragmentManager().popBackStack();
                return;
            }
            case 7: {
                SellerSearchFragment sellerSearchFragment = (SellerSearchFragment) this.target;
                int defaultIndex = SellerSearchFragment.DEFAULT_INDEX;
                Intrinsics.checkNotNullParameter(sellerSearchFragment, "this$0");
                SellerSearchBinding sellerSearchBinding = sellerSearchFragment.binding;
                Intrinsics.checkNotNull(sellerSearchBinding);
                // Empties the title, author, order number and storage place fields in turn.
                sellerSearchBinding.editTextTitle.getText().clear();
                SellerSearchBinding sellerSearchBinding2 = sellerSearchFragment.binding;
                Intrinsics.checkNotNull(sellerSearchBinding2);
                sellerSearchBinding2.editTextAuthor.getText().clear();
                SellerSearchBinding sellerSearchBinding3 = sellerSearchFragment.binding;
                Intrinsics.checkNotNull(sellerSearchBinding3);
                sellerSearchBinding3.editTextOrderNo.getText().clear();
                SellerSearchBinding sellerSearchBinding4 = sellerSearchFragment.binding;
                Intrinsics.checkNotNull(sellerSearchBinding4);
                sellerSearchBinding4.editTextStoragePlace.getText().clear();
                return;
            }
            default: {
                // Every case number other than 0 through 7 lands here.
                UploadDetailsFragment uploadDetailsFragment = (UploadDetailsFragment) this.target;
                Intrinsics.checkNotNullParameter(uploadDetailsFragment, "this$0");
                // Requests the camera permission. The user's answer is delivered to the callback
                // registered with cameraPermissionLauncher.
                uploadDetailsFragment.cameraPermissionLauncher.launch("android.permission.CAMERA");
                return;
            }
        }
    }
}
