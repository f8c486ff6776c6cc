/*
 * Binds one seller's cart footer: six text views for the payment and money lines and two buttons,
 * all required. The constructor is private, so bind is the only entry point, and the view passed
 * in must be the layout's ConstraintLayout root.
 */
package databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.lordenor.buchfreund.R;

/**
 * View binding of the footer row of one seller's cart (layout item_shopping_cart_footer): payment methods,
 * totals and the buttons to the seller's books and to the checkout.
 */
public final class FooterBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout root;

    @NonNull
    public final TextView textViewPayment;

    @NonNull
    public final TextView textViewPrice;

    /**
     * textViewDiscountTxt and textViewDiscount are separate required views, so the layout must
     * contain both of them at all times.
     */
    @NonNull
    public final TextView textViewDiscountTxt;

    @NonNull
    public final TextView textViewDiscount;

    @NonNull
    public final TextView textViewShipping;

    @NonNull
    public final TextView textViewTotal;

    /**
     * These buttons get no listeners here; the binding only exposes them.
     */
    @NonNull
    public final Button buttonMoreFromThisSeller;

    @NonNull
    public final Button buttonCheckout;

    private FooterBinding(@NonNull ConstraintLayout root, @NonNull TextView textViewPayment,
            @NonNull TextView textViewPrice, @NonNull TextView textViewDiscountTxt,
            @NonNull TextView textViewDiscount, @NonNull TextView textViewShipping, @NonNull TextView textViewTotal,
            @NonNull Button buttonMoreFromThisSeller, @NonNull Button buttonCheckout) {
        this.root = root;
        this.textViewPayment = textViewPayment;
        this.textViewPrice = textViewPrice;
        this.textViewDiscountTxt = textViewDiscountTxt;
        this.textViewDiscount = textViewDiscount;
        this.textViewShipping = textViewShipping;
        this.textViewTotal = textViewTotal;
        this.buttonMoreFromThisSeller = buttonMoreFromThisSeller;
        this.buttonCheckout = buttonCheckout;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    /** Looks up the views of layout item_shopping_cart_footer; a missing one is reported by its id name. */
    @NonNull
    public static FooterBinding bind(@NonNull View view) {
        // Lookups run in argument order, from textView_payment to button_checkout, so when several
        // ids are missing only the first is reported. A wrong root type throws ClassCastException
        // before any lookup.
        return new FooterBinding((ConstraintLayout) view, require(view, R.id.textView_payment),
                require(view, R.id.textView_price), require(view, R.id.textView_discount_txt),
                require(view, R.id.textView_discount), require(view, R.id.textView_shipping),
                require(view, R.id.textView_total), require(view, R.id.button_more_from_this_seller),
                require(view, R.id.button_checkout));
    }

    @NonNull
    private static <T extends View> T require(@NonNull View view, int id) {
        // findChildViewById returns null rather than throwing, so this check turns a missing view
        // into an immediate error that names the id's full resource name.
        T child = ViewBindings.findChildViewById(view, id);
        if (child == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + view.getResources().getResourceName(id));
        }
        return child;
    }
}
