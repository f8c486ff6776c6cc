/*
 * Hosts the seller menu's search tab. onCreate attaches a CartAndStockSearchBackStackListener,
 * given this fragment and index 1, to the child fragment manager. The view binding is created in
 * onCreateView, read in onViewCreated to colour the toolbar and set a tinted back arrow, and
 * dropped in onDestroyView. Clicks on the arrow go to MultiActionClickListener.
 */
package app.upload

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.os.Bundle

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import databinding.FragmentSellerMenuSearchBinding

import de.lordenor.buchfreund.R

import app.ui.CartAndStockSearchBackStackListener
import app.ui.MultiActionClickListener
import util.MenuUtils

/**
 * Seller menu search tab. Its child fragments are tracked by a back stack listener.
 */
class SellerSearchHostFragment : Fragment() {

	var binding: FragmentSellerMenuSearchBinding? = null

	companion object {
		const val INITIAL_INDEX = 0
	}

	/**
	 * Adding the listener in onCreate means view recreation does not register a duplicate.
	 */
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		// registers a listener on the child fragment manager
		childFragmentManager.addOnBackStackChangedListener(CartAndStockSearchBackStackListener(this, INITIAL_INDEX + 1))
	}

	override fun onCreateView(
		inflater: LayoutInflater, container: ViewGroup?,
		savedInstanceState: Bundle?
	): View {
		// The view is inflated without attaching it, because the fragment manager adds it to
		// container.
		binding = FragmentSellerMenuSearchBinding.inflate(inflater, container, false)

		// Safe to dereference here. binding is null only after onDestroyView.
		return binding!!.root
	}

	override fun onDestroyView() {
		super.onDestroyView()

		// Drops the view reference so a fragment without a view keeps none alive.
		binding = null
	}


	@SuppressLint("ResourceType")
	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		binding!!.appbar.toolbar.apply {	// colors toolbar
			setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.colorTextSecondary))
			// If the drawable lookup returns null, the let block is skipped and the toolbar gets
			// no navigation icon, while the click listener below is still set.
			navigationIcon = ContextCompat.getDrawable(
				requireContext(), R.drawable.ic_arrow_back_black_24dp
			)?.let { MenuUtils.tintDrawable(it, requireContext()) }
			setNavigationOnClickListener(MultiActionClickListener(this@SellerSearchHostFragment, 4))
		}
	}
}
