/*
 * Hosts the shopping cart screens in a child fragment manager and keeps MainActivity's action bar
 * matched to the child being shown. The Up arrow appears whenever the child back stack is
 * non-empty, and the title follows the type of fragment in R.id.frame_shopping_cart.
 * onHiddenChanged(false) doubles as the refresh routine: it runs on every child back stack change
 * and whenever the fragment is shown again. It also passes the hidden state on to the
 * ShoppingCartListFragment in R.id.shopping_cart.
 */
package app.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import de.lordenor.buchfreund.MainActivity
import de.lordenor.buchfreund.R
import de.lordenor.buchfreund.ShoppingCartListFragment

class ShoppingCartFragment : Fragment() {

    companion object {
        val TAG = ShoppingCartFragment::class.java.simpleName
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        (activity as MainActivity).supportActionBar?.setDisplayHomeAsUpEnabled(childFragmentManager.backStackEntryCount != 0)
        (activity as MainActivity).supportActionBar?.setTitle(R.string.shopping_cart)

        // Registering here means every push or pop on the child stack sets the Up arrow and title
        // again.
        childFragmentManager.addOnBackStackChangedListener {
            onHiddenChanged(false)
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)

        if (!hidden) {
            // An empty back stack means the root cart list is the only screen, so no Up arrow is
            // shown.
            val empty = childFragmentManager.backStackEntryCount == 0

            (activity as MainActivity).supportActionBar?.let {

                it.setDisplayHomeAsUpEnabled(!empty)
                val fragment = childFragmentManager.findFragmentById(R.id.frame_shopping_cart)
                // With no fragment in the frame, the default cart title is used. Types not listed
                // here leave the current title unchanged.
                when (fragment) {
                    null -> it.setTitle(R.string.shopping_cart)
                    is SellerFragment -> it.title = fragment.seller.name1
                    is AccountFragment -> it.setTitle(R.string.account_welcome)
                    is OrderAddressFragment -> {
                        // only one address fragment on the stack means the billing address is being edited
                        val early = childFragmentManager.fragments.filter { childFragment -> childFragment is OrderAddressFragment }.size == 1
                        // For example, if the stack holds two OrderAddressFragment instances, the
                        // count is 2, so the shipping address title is shown.
                        it.setTitle(if (early) R.string.billing_address else R.string.shipping_address)
                    }
                    is CheckoutFragment -> it.setTitle(R.string.order_overview)
                    else -> {
                    }
                }

            }
        }

        (childFragmentManager.findFragmentById(R.id.shopping_cart) as? ShoppingCartListFragment)?.let {
            // This is forwarded for both hidden and shown states, so the cart list hears about
            // both.
            it.onHiddenChanged(hidden)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_shopping_cart, container, false)
    }

}
