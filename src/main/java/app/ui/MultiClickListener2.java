/*
 * Handles clicks for three screens, with the type given at construction deciding how target and
 * extra are cast. Type 0 applies a coupon code in the shopping cart, and type 1 loads a seller
 * section on the start layout. Any other value opens the details of a price offer above the
 * suggestions list. Type 0 hides the keyboard, shows a progress dialog the user cannot cancel and
 * enqueues a coupon lookup. Target and extra must match the type, or the casts throw
 * ClassCastException on click.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.gson.Gson;

import app.upload.PriceOfferDetailsFragment;
import app.upload.PriceSuggestionsHostFragment;

import de.lordenor.buchfreund.R;
import de.lordenor.buchfreund.ShoppingCartListFragment;
import de.lordenor.buchfreund.StartLayoutFragment;
import de.lordenor.buchfreund.model.seller.UserPriceOffer;
import de.lordenor.buchfreund.sellermenu.PriceSuggestionsFragment;

public final /* synthetic */ class MultiClickListener2 implements View.OnClickListener {
    /**
     * Picks the branch in onClick. Every value other than 0 and 1 takes the price-offer branch.
     */
    public final /* synthetic */ int type;
    /**
     * A ShoppingCartListFragment for type 0, a StartLayoutFragment for type 1, and an
     * OfferViewHolder otherwise.
     */
    public final /* synthetic */ Object target;
    /**
     * A CouponViewHolder for type 0, a SellerSection for type 1, and the PriceSuggestionsFragment
     * otherwise.
     */
    public final /* synthetic */ Object extra;

    public /* synthetic */ MultiClickListener2(Object target, Object extra, int type) {
        this.type = type;
        this.target = target;
        this.extra = extra;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        InputMethodManager inputMethodManager = null;
        switch (this.type) {
            case 0:
                ShoppingCartListFragment shoppingCartListFragment = (ShoppingCartListFragment) this.target;
                ShoppingCartListFragment.CouponViewHolder couponCodeViewHolder = (ShoppingCartListFragment.CouponViewHolder) this.extra;
                Context context = shoppingCartListFragment.getContext();
                if (context != null) {
                    // "input_method" is the name of the InputMethodManager system service. If the
                    // context is null or the service has another type, the manager stays null and
                    // the keyboard is simply left open.
                    Object systemService = context.getSystemService("input_method");
                    inputMethodManager = systemService instanceof InputMethodManager ? (InputMethodManager) systemService : null;
                }
                if (inputMethodManager != null) {
                    inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                // The field's text is sent as it is, without trimming. An empty field still
                // produces a request.
                String couponCode = couponCodeViewHolder.getCouponEdit().getText().toString();
                AlertDialog.Builder builder = new AlertDialog.Builder(shoppingCartListFragment.requireContext());
                builder.setView(R.layout.dialog_progress);
                builder.setCancelable(false);
                AlertDialog progressDialog = builder.show();
                // The coupon code and the progress dialog go to CartCouponApplyCallback together
                // with the fragment, because the response arrives later on that callback.
                ApiClient.INSTANCE.getService().getCouponCode(couponCode).enqueue(new CartCouponApplyCallback(shoppingCartListFragment, couponCode, progressDialog));
                break;
            case 1:
                StartLayoutFragment startLayoutFragment = (StartLayoutFragment) this.target;
                StartLayoutFragment.SellerSection sellerSection = (StartLayoutFragment.SellerSection) this.extra;
                // Only the section's index is passed to the fragment's static loader, not the
                // section object.
                StartLayoutFragment.loadSellerWithDialog(startLayoutFragment, sellerSection.getIndex());
                break;
            default:
                PriceSuggestionsFragment.PriceOffersAdapter.OfferViewHolder offerViewHolder = (PriceSuggestionsFragment.PriceOffersAdapter.OfferViewHolder) this.target;
                PriceSuggestionsFragment priceSuggestionsFragment = (PriceSuggestionsFragment) this.extra;
                // A holder whose position is -1 is ignored, so no list lookup is made for it.
                if (offerViewHolder.getBindingAdapterPosition() != -1) {
                    // The position is read again at click time, so a row that moved since it was
                    // bound still maps to its current offer.
                    UserPriceOffer userPriceOffer = (UserPriceOffer) priceSuggestionsFragment.getPriceOffers().get(offerViewHolder.getBindingAdapterPosition());
                    // The offer is turned into a JSON string so the details fragment's factory can
                    // receive it as a plain String.
                    String offerJson = new Gson().toJson(userPriceOffer);
                    Fragment parentFragment = priceSuggestionsFragment.getParentFragment();
                    // The toolbar title changes only when the parent is PriceSuggestionsHostFragment
                    // and its view has toolbar_main.
                    PriceSuggestionsHostFragment priceSuggestionsFragment2 = parentFragment instanceof PriceSuggestionsHostFragment ? (PriceSuggestionsHostFragment) parentFragment : null;
                    if (priceSuggestionsFragment2 != null) {
                        View view2 = priceSuggestionsFragment2.getView();
                        Toolbar toolbar = view2 != null ? (Toolbar) view2.findViewById(R.id.toolbar_main) : null;
                        if (toolbar != null) {
                            toolbar.setTitle(R.string.price_suggestion);
                        }
                    }
                    // The details fragment is built from the JSON, and it is the only data handed
                    // to it here.
                    PriceOfferDetailsFragment priceOfferDetailsFragment = PriceOfferDetailsFragment.factory.create(offerJson);
                    FragmentManager parentFragmentManager = priceSuggestionsFragment.getParentFragmentManager();
                    FragmentTransaction backStackRecord = parentFragmentManager.beginTransaction();
                    // The details fragment is added on top of the list in frame_price_suggestions
                    // rather than replacing it. addToBackStack(null) lets Back pop it off and show
                    // the list again.
                    backStackRecord.add(R.id.frame_price_suggestions, priceOfferDetailsFragment, null);
                    backStackRecord.addToBackStack(null);
                    backStackRecord.commit();
                }
                break;
        }
    }
}
