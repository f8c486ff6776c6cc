/*
 * Hosts the seller menu's direct-contacts tab, whose screens live in the child fragment manager.
 * The back-stack listener added in onCreate watches those child fragments for the whole fragment
 * lifetime. The view binding exists from onCreateView to onDestroyView, and onViewCreated relies
 * on it to colour the included app bar's toolbar and give it a tinted back arrow. Clicks on that
 * arrow go to ClickDispatcher.
 */
package app.upload

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.os.Bundle

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import databinding.FragmentSellerMenuDirectContactsBinding

import de.lordenor.buchfreund.R

import app.ui.ClickDispatcher
import util.MenuUtils

/**
 * Seller menu tab for direct contacts, showing a colored toolbar with a back arrow.
 */
class DirectContactsHostFragment : Fragment() {

	@JvmField var binding: FragmentSellerMenuDirectContactsBinding? = null

	companion object {
		const val INITIAL_INDEX = 0
	}

	/**
	 * Registered in onCreate, so the listener is added once per fragment instance, not again each
	 * time the view is recreated.
	 */
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		// registers a listener on the child fragment manager
		childFragmentManager.addOnBackStackChangedListener(ToolbarVisibilityListener(this))
	}

	override fun onCreateView(
		inflater: LayoutInflater, container: ViewGroup?,
		savedInstanceState: Bundle?
	): View {
		// attachToRoot is false because the fragment manager adds the returned view to container
		// itself.
		binding = FragmentSellerMenuDirectContactsBinding.inflate(inflater, container, false)

		// binding is non-null only between onCreateView and onDestroyView.
		return binding!!.root
	}

	override fun onDestroyView() {
		super.onDestroyView()

		// Cleared so the fragment does not hold the old view hierarchy while it outlives its view.
		binding = null
	}


	@SuppressLint("ResourceType")
	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		binding!!.appbar.toolbar.apply {	// colors toolbar
			setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.colorTextSecondary))
			// If the drawable lookup returns null, the toolbar gets no navigation icon.
			navigationIcon = ContextCompat.getDrawable(
				requireContext(), R.drawable.ic_arrow_back_black_24dp
			)?.let { MenuUtils.tintDrawable(it, requireContext()) }
			// The navigation click is handed to ClickDispatcher together with this fragment and
			// the code 11.
			setNavigationOnClickListener(ClickDispatcher(this@DirectContactsHostFragment, 11))
		}
	}
}
