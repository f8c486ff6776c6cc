/*
 * Click handler for two buttons of a CheckoutFragment: kind 0 pops the back stack back to the
 * entry named BILLING, and any other kind opens the coupon redemption dialog.
 */
package app.ui;

import android.view.View;

import androidx.fragment.app.Fragment;

import kotlin.jvm.internal.Intrinsics;

public final class FragmentClickListener implements View.OnClickListener {

    public final int kind;

    public final CheckoutFragment owner;

    public FragmentClickListener(CheckoutFragment checkoutFragment, int kind) {
        this.kind = kind;
        this.owner = checkoutFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                Fragment fragment = this.owner;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                // Flag 0 pops the entries above BILLING and keeps that entry itself;
                // POP_BACK_STACK_INCLUSIVE would remove it as well.
                fragment.getParentFragmentManager().popBackStack("BILLING", 0);
                return;
            default:
                CheckoutFragment fragment2 = this.owner;
                Intrinsics.checkNotNullParameter(fragment2, "this$0");
                fragment2.showRedeemCouponDialog();
                return;
        }
    }
}
