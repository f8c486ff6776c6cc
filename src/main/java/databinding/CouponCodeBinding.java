/*
 * Binds the coupon layout's two alternative sections, one for entering a code and one for showing
 * the active code, so one binding serves both states. Every view of both sections is required,
 * even the section that is not on screen. bind resolves them all at once through require.
 */
package databinding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.lordenor.buchfreund.R;

/**
 * View binding of the coupon box (layout item_shopping_cart_coupon_code): a row to redeem a code, or the
 * active code with its description and a remove button. A row of the cart list and part of the order
 * overview.
 */
public final class CouponCodeBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout root;

    @NonNull
    public final ConstraintLayout layoutRedeemCouponCode;

    @NonNull
    public final ImageButton imageButtonCouponCodeRedeem;

    @NonNull
    public final EditText editTextCouponCode;

    @NonNull
    public final Button buttonRedeemCouponCode;

    @NonNull
    public final ConstraintLayout layoutActiveCouponCode;

    @NonNull
    public final ImageButton imageButtonCouponCodeActive;

    /**
     * textViewCouponCode is a TextView, not an EditText, so unlike editTextCouponCode it takes no
     * typed input.
     */
    @NonNull
    public final TextView textViewCouponCode;

    @NonNull
    public final Button buttonRemoveCouponCode;

    /**
     * The constructor is private, so instances come only from bind. Redeem-named views come first,
     * then active-named ones.
     */
    private CouponCodeBinding(@NonNull ConstraintLayout root, @NonNull ConstraintLayout layoutRedeemCouponCode,
            @NonNull ImageButton imageButtonCouponCodeRedeem, @NonNull EditText editTextCouponCode,
            @NonNull Button buttonRedeemCouponCode, @NonNull ConstraintLayout layoutActiveCouponCode,
            @NonNull ImageButton imageButtonCouponCodeActive, @NonNull TextView textViewCouponCode,
            @NonNull Button buttonRemoveCouponCode) {
        this.root = root;
        this.layoutRedeemCouponCode = layoutRedeemCouponCode;
        this.imageButtonCouponCodeRedeem = imageButtonCouponCodeRedeem;
        this.editTextCouponCode = editTextCouponCode;
        this.buttonRedeemCouponCode = buttonRedeemCouponCode;
        this.layoutActiveCouponCode = layoutActiveCouponCode;
        this.imageButtonCouponCodeActive = imageButtonCouponCodeActive;
        this.textViewCouponCode = textViewCouponCode;
        this.buttonRemoveCouponCode = buttonRemoveCouponCode;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    /** Looks up the views of layout item_shopping_cart_coupon_code; a missing one is reported by its id name. */
    @NonNull
    public static CouponCodeBinding bind(@NonNull View view) {
        // The cast is the first argument, so a root that is not a ConstraintLayout throws
        // ClassCastException before any lookup. The remaining ids are then looked up left to
        // right, and the first missing one ends bind with its name.
        return new CouponCodeBinding((ConstraintLayout) view, require(view, R.id.layout_redeem_coupon_code),
                require(view, R.id.imageButton_coupon_code_redeem), require(view, R.id.editText_coupon_code),
                require(view, R.id.button_redeem_coupon_code), require(view, R.id.layout_active_coupon_code),
                require(view, R.id.imageButton_coupon_code_active), require(view, R.id.textView_coupon_code),
                require(view, R.id.button_remove_coupon_code));
    }

    @NonNull
    private static <T extends View> T require(@NonNull View view, int id) {
        // findChildViewById searches all descendants, so views nested inside either section are
        // found from the root, one call per id.
        T child = ViewBindings.findChildViewById(view, id);
        if (child == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + view.getResources().getResourceName(id));
        }
        return child;
    }
}
