/*
 * Hosts the seller's uploads screen: it inflates a view-binding layout, styles the toolbar with a
 * tinted back arrow, and follows its child fragment manager's back stack through
 * ChildBackStackListener. Whenever the fragment is shown again with no child screen stacked, the
 * UploadsFragment in the seller_uploads container reloads its uploads. The binding exists only
 * between onCreateView and onDestroyView.
 */
package app.upload

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.os.Bundle

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import databinding.FragmentSellerMenuUploadsBinding

import de.lordenor.buchfreund.R
import de.lordenor.buchfreund.sellermenu.UploadsFragment

import app.ui.ChildBackStackListener
import app.ui.DispatchClickListener
import util.MenuUtils

class UploadsHostFragment : Fragment() {

	/**
	 * Non-null only while the view exists, so the !! uses in onCreateView and onViewCreated rely
	 * on that lifecycle order.
	 */
	var binding: FragmentSellerMenuUploadsBinding? = null

	companion object {
		const val INITIAL_INDEX = 0
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		// registers a listener on the child fragment manager
		childFragmentManager.addOnBackStackChangedListener(ChildBackStackListener(this, INITIAL_INDEX + 1))
	}

	override fun onCreateView(
			inflater: LayoutInflater, container: ViewGroup?,
			savedInstanceState: Bundle?
	): View {
		binding = FragmentSellerMenuUploadsBinding.inflate(inflater, container, false)

		return binding!!.root
	}

	override fun onDestroyView() {
		super.onDestroyView()

		// Dropping the binding here lets the destroyed view be released while the fragment itself
		// lives on.
		binding = null
	}


	@SuppressLint("ResourceType")
	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		binding!!.appbar.toolbar.apply {	// colors toolbar
			setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.colorTextSecondary))
			navigationIcon = ContextCompat.getDrawable(
				requireContext(),
				R.drawable.ic_arrow_back_black_24dp
			)?.let { MenuUtils.tintDrawable(it, requireContext()) }
			setNavigationOnClickListener(DispatchClickListener(this@UploadsHostFragment, 11))
		}
	}

	override fun onHiddenChanged(hidden: Boolean) {
		super.onHiddenChanged(hidden)

		// The as? cast and safe call make a missing or differently typed fragment in that
		// container a no-op.
		if(!hidden && childFragmentManager.backStackEntryCount == 0) {
			(childFragmentManager
					.findFragmentById(R.id.seller_uploads)
					as? UploadsFragment)
					?.refreshUploads()
		}
	}
}
