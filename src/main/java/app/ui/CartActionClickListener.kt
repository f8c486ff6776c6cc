/*
 * Any type other than 0 takes the coupon branch, not only 1. Type 0 works on the parent fragment
 * manager's back stack, whose entries are named BILLING and SHIPPING.
 */
package app.ui

import android.view.View
import androidx.appcompat.app.AlertDialog
import de.lordenor.buchfreund.R

/**
 * Checkout buttons; [type] 0 changes the shipping address, 1 removes the active coupon.
 */
class CartActionClickListener(private val fragment: CheckoutFragment, private val type: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (type) {
            0 -> {
                val fragmentManager = fragment.parentFragmentManager
                // An existing shipping form is shown again with its input; otherwise a new one
                // opens above the billing form, which gets the billing address handed on.
                if (fragmentManager.findFragmentByTag("SHIPPING") != null) {
                    // With flag 0, popBackStack pops every entry above SHIPPING but keeps SHIPPING
                    // itself, so the form and its input stay.
                    fragmentManager.popBackStack("SHIPPING", 0)
                } else {
                    // Keeps the BILLING entry and drops anything stacked above it before the
                    // shipping form is added.
                    fragmentManager.popBackStack("BILLING", 0)
                    // The billing address comes from the checkout fragment's arguments and is null
                    // when it was never set.
                    val shippingFragment = OrderAddressFragment.newInstance(
                        fragment.cartId, fragment.email, fragment.arguments?.getString("billing_address")
                    )
                    // add, not replace, keeps the billing form underneath; the entry name equals
                    // the tag, so the lookup above finds it on the next click.
                    fragmentManager.beginTransaction()
                        .add(R.id.frame_shopping_cart, shippingFragment, "SHIPPING")
                        .addToBackStack("SHIPPING")
                        .commit()
                }
            }
            else -> {
                // Not cancelable; CouponRemoveCallback closes it and reloads the cart.
                val dialog = AlertDialog.Builder(fragment.requireContext())
                    .setView(R.layout.dialog_progress)
                    .setCancelable(false)
                    .show()
                ApiClient.service.removeCouponCode().enqueue(CouponRemoveCallback(fragment, dialog))
            }
        }
    }
}
