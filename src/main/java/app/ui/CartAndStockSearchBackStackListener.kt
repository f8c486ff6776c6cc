/*
 * Runs on every child back stack change and updates the bar for the fragment shown. For the cart
 * it sets the Up button and a title chosen by the fragment in frame_shopping_cart, and tells the
 * cart list it is shown again once the stack is empty. For the seller search it shows the toolbar
 * only away from the root.
 */
package app.ui

import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import de.lordenor.buchfreund.MainActivity
import de.lordenor.buchfreund.R
import de.lordenor.buchfreund.ShoppingCartListFragment
import app.upload.SellerSearchHostFragment

/**
 * Keeps the action bar or toolbar in step with a child back stack. caseId 0 expects a
 * ShoppingCartFragment and any other value a SellerSearchHostFragment; the casts throw otherwise.
 */
class CartAndStockSearchBackStackListener (private val fragment: Fragment, private val caseId: Int) : FragmentManager.OnBackStackChangedListener {
    override fun onBackStackChanged() {
        // let only names the fragment it; each branch casts it, after which it is smart-cast for
        // the rest of that branch.
        fragment.let {
            when (caseId) {
                0 -> {
                    it as ShoppingCartFragment
                    // Read before the pop below. popBackStack only queues the pop, so the counts
                    // used during this call are those from before it.
                    val isRoot = it.childFragmentManager.backStackEntryCount == 0

                    // With exactly three entries and three child fragments, one entry is popped
                    // right away.
                    if (it.childFragmentManager.backStackEntryCount == 3 && it.childFragmentManager.fragments.size == 3)
                        it.childFragmentManager.popBackStack()

                    (it.activity as MainActivity).supportActionBar?.let { actionBar ->
                        actionBar.setDisplayHomeAsUpEnabled(!isRoot)

                        val f = it.childFragmentManager.findFragmentById(R.id.frame_shopping_cart)
                        // No fragment in the frame means the cart list alone is shown; a fragment
                        // of a type not listed here leaves the title unchanged.
                        if (f == null)
                            actionBar.setTitle(R.string.shopping_cart)
                        else if (f is SellerFragment)
                            actionBar.setTitle(f.seller.name1)
                        else if (f is AccountFragment)
                            actionBar.setTitle(R.string.account_welcome)
                        else if (f is OrderAddressFragment) {
                            // A single address form is titled billing address; once a second
                            // exists, the title is shipping address.
                            val cnt = it.childFragmentManager.fragments.filterIsInstance<OrderAddressFragment>().size
                            // Example: the billing form alone gives cnt 1 and the billing title;
                            // billing plus shipping gives 2 and the shipping title, whichever of
                            // the two the frame shows.
                            actionBar.setTitle(if (cnt == 1) R.string.billing_address else R.string.shipping_address)
                        } else if (f is CheckoutFragment)
                            actionBar.setTitle(R.string.order_overview)
                    }

                    // Back at the root, the cart list is treated as shown again.
                    if (isRoot)
                        (it.childFragmentManager.findFragmentById(R.id.shopping_cart) as? ShoppingCartListFragment)?.onHiddenChanged(false)
                }
                else -> {
                    it as SellerSearchHostFragment

                    val rootFragment = it.childFragmentManager.backStackEntryCount == 0
                    // binding!! throws when the binding is null, so this branch expects the host's
                    // view to exist.
                    it.binding!!.appbar.toolbar.run {
                        // At the search root the toolbar is hidden and its title cleared.
                        visibility = if (rootFragment) View.GONE else View.VISIBLE
                        if (rootFragment)
                            title = ""
                    }
                }
            }
        }
    }
}
