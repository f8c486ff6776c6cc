/*
 * Hosts the seller menu's price-suggestions tab, whose screens are held by the child fragment
 * manager. A StartAndPriceSuggestionsBackStackListener built in onCreate follows that back stack
 * for the fragment's whole life. The binding is set in onCreateView and used by onViewCreated to
 * colour the toolbar and give it a tinted back arrow. It is cleared in onDestroyView, and the
 * arrow's clicks go to ClickHandler.
 */
package app.upload

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.os.Bundle

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import databinding.FragmentSellerMenuPriceSuggestionsBinding

import de.lordenor.buchfreund.R

import app.ui.StartAndPriceSuggestionsBackStackListener
import app.ui.ClickHandler
import util.MenuUtils

/**
 * Seller menu tab for price suggestions, with the same toolbar styling as the other seller tabs.
 */
class PriceSuggestionsHostFragment : Fragment() {

	/**
	 * This is a plain Kotlin property, so Java code reaches it through getBinding and setBinding.
	 * It reads null whenever the fragment has no view.
	 */
	var binding: FragmentSellerMenuPriceSuggestionsBinding? = null

	companion object {
		const val INITIAL_INDEX = 0
	}

	/**
	 * The listener receives INITIAL_INDEX + 1, which is 1.
	 */
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		// registers a listener on the child fragment manager
		childFragmentManager.addOnBackStackChangedListener(StartAndPriceSuggestionsBackStackListener(this, INITIAL_INDEX + 1))
	}

	override fun onCreateView(
		inflater: LayoutInflater, container: ViewGroup?,
		savedInstanceState: Bundle?
	): View {
		// container only supplies layout parameters here; the fragment manager attaches the view.
		binding = FragmentSellerMenuPriceSuggestionsBinding.inflate(inflater, container, false)

		// binding was assigned just above and stays valid until onDestroyView.
		return binding!!.root
	}

	override fun onDestroyView() {
		super.onDestroyView()

		// Released here because the fragment can outlive its view, for example on the back stack.
		binding = null
	}


	@SuppressLint("ResourceType")
	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		binding!!.appbar.toolbar.apply {	// colors toolbar
			setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.colorTextSecondary))
			// A missing drawable leaves the navigation icon unset rather than failing.
			navigationIcon = ContextCompat.getDrawable(
				requireContext(), R.drawable.ic_arrow_back_black_24dp
			)?.let { MenuUtils.tintDrawable(it, requireContext()) }
			setNavigationOnClickListener(ClickHandler(this@PriceSuggestionsHostFragment,6))
		}
	}
}
