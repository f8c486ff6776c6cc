/*
 * Holds the views of the order overview as final fields, one per view, including a nested binding
 * for the coupon box. The constructor does no lookup and no checks; it stores its thirty-five
 * arguments exactly in parameter order. The caller must therefore find each view, cast it and pass
 * it in the right place. Many parameters share a type, such as the sixteen text views, so a
 * misplaced argument compiles and only shows up as a view filled with the wrong content.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import databinding.CouponCodeBinding;

/**
 * View binding of the order overview (layout fragment_checkout). CheckoutFragment looks the views up itself
 * and hands them over in this order.
 */
public final class FragmentCheckoutBinding implements ViewBinding {
    @NonNull
    public final FrameLayout root;

    /**
     * A ConstraintLayout Barrier is a layout helper with no content of its own; it is kept as a
     * field like the visible widgets.
     */
    @NonNull
    public final Barrier barrier;

    @NonNull
    public final Button buyNowButton;

    @NonNull
    public final ImageButton changeBillingButton;

    @NonNull
    public final ImageButton changeShippingButton;

    @NonNull
    public final Button deleteShippingButton;

    /** checkBox_tac_pp_c: terms, privacy policy and cancellation accepted. */
    @NonNull
    public final CheckBox checkBoxTerms;

    /** The coupon box, included with the id coupon_code. */
    @NonNull
    public final CouponCodeBinding couponCode;

    @NonNull
    public final View divider1;

    @NonNull
    public final View divider2;

    /** editText_note, the buyer's note to the seller. */
    @NonNull
    public final EditText editTextComment;

    /** editText_order_reference, the buyer's own order reference. */
    @NonNull
    public final EditText editTextReference;

    @NonNull
    public final ConstraintLayout layoutBillingAddress;

    /**
     * loadingLayout and root are both FrameLayouts but separate objects; changing one does not
     * change the other.
     */
    @NonNull
    public final FrameLayout loadingLayout;

    @NonNull
    public final ConstraintLayout layoutShippingAddress;

    /** layout_spinner_payment, marked when no payment method is chosen. */
    @NonNull
    public final FrameLayout layoutPayment;

    @NonNull
    public final RecyclerView cartRecyclerView;

    /**
     * spinnerPayment and shippingSpinner are neighbouring Spinner parameters, so swapping them at
     * the call site compiles and binds each list to the other spinner.
     */
    @NonNull
    public final Spinner spinnerPayment;

    @NonNull
    public final Spinner shippingSpinner;

    /**
     * textViewBillingAddress and billingAddressText are two separate text views with nearly the
     * same name, passed in that order.
     */
    @NonNull
    public final TextView textViewBillingAddress;

    @NonNull
    public final TextView billingAddressText;

    /**
     * discount and discountTxt are distinct TextViews next to each other in the parameters; keep
     * their order the same as the caller's.
     */
    @NonNull
    public final TextView discount;

    @NonNull
    public final TextView discountTxt;

    /**
     * textViewEmail comes before emailText in the parameters, and both are TextViews, so the order
     * alone tells them apart.
     */
    @NonNull
    public final TextView textViewEmail;

    @NonNull
    public final TextView emailText;

    @NonNull
    public final TextView textViewOrderReference;

    @NonNull
    public final TextView textViewPayment;

    @NonNull
    public final TextView priceText;

    @NonNull
    public final TextView sellerText;

    @NonNull
    public final TextView shippingText;

    /** textView_shipping_address, the shipping address or "to billing address". */
    @NonNull
    public final TextView shippingAddressText;

    @NonNull
    public final TextView textViewShippingMethod;

    /** textView_tac_pp_c, the sentence with the links to the seller's terms. */
    @NonNull
    public final TextView tacText;

    /**
     * total and textViewTotalTxt are the last two parameters and both are TextViews.
     */
    @NonNull
    public final TextView total;

    @NonNull
    public final TextView textViewTotalTxt;

    public FragmentCheckoutBinding(@NonNull FrameLayout root, @NonNull Barrier barrier, @NonNull Button buyNowButton,
            @NonNull ImageButton changeBillingButton, @NonNull ImageButton changeShippingButton,
            @NonNull Button deleteShippingButton, @NonNull CheckBox checkBoxTerms,
            @NonNull CouponCodeBinding couponCode, @NonNull View divider1, @NonNull View divider2,
            @NonNull EditText editTextComment, @NonNull EditText editTextReference,
            @NonNull ConstraintLayout layoutBillingAddress, @NonNull FrameLayout loadingLayout,
            @NonNull ConstraintLayout layoutShippingAddress, @NonNull FrameLayout layoutPayment,
            @NonNull RecyclerView cartRecyclerView, @NonNull Spinner spinnerPayment,
            @NonNull Spinner shippingSpinner, @NonNull TextView textViewBillingAddress,
            @NonNull TextView billingAddressText, @NonNull TextView discount, @NonNull TextView discountTxt,
            @NonNull TextView textViewEmail, @NonNull TextView emailText, @NonNull TextView textViewOrderReference,
            @NonNull TextView textViewPayment, @NonNull TextView priceText, @NonNull TextView sellerText,
            @NonNull TextView shippingText, @NonNull TextView shippingAddressText,
            @NonNull TextView textViewShippingMethod, @NonNull TextView tacText, @NonNull TextView total,
            @NonNull TextView textViewTotalTxt) {
        this.root = root;
        this.barrier = barrier;
        this.buyNowButton = buyNowButton;
        this.changeBillingButton = changeBillingButton;
        this.changeShippingButton = changeShippingButton;
        this.deleteShippingButton = deleteShippingButton;
        this.checkBoxTerms = checkBoxTerms;
        this.couponCode = couponCode;
        this.divider1 = divider1;
        this.divider2 = divider2;
        this.editTextComment = editTextComment;
        this.editTextReference = editTextReference;
        this.layoutBillingAddress = layoutBillingAddress;
        this.loadingLayout = loadingLayout;
        this.layoutShippingAddress = layoutShippingAddress;
        this.layoutPayment = layoutPayment;
        this.cartRecyclerView = cartRecyclerView;
        this.spinnerPayment = spinnerPayment;
        this.shippingSpinner = shippingSpinner;
        this.textViewBillingAddress = textViewBillingAddress;
        this.billingAddressText = billingAddressText;
        this.discount = discount;
        this.discountTxt = discountTxt;
        this.textViewEmail = textViewEmail;
        this.emailText = emailText;
        this.textViewOrderReference = textViewOrderReference;
        this.textViewPayment = textViewPayment;
        this.priceText = priceText;
        this.sellerText = sellerText;
        this.shippingText = shippingText;
        this.shippingAddressText = shippingAddressText;
        this.textViewShippingMethod = textViewShippingMethod;
        this.tacText = tacText;
        this.total = total;
        this.textViewTotalTxt = textViewTotalTxt;
    }

    /**
     * Returns the outer FrameLayout passed as root, not loadingLayout, although both have the same
     * type.
     */
    @Override
    @NonNull
    public FrameLayout getRoot() {
        return root;
    }
}
