/*
 * Shows the seller search form. onCreateView inflates the layout, looks up each required view and
 * builds a binding from the root, the two buttons and the four text fields; onViewCreated then
 * attaches click handlers to the search and clear buttons. The binding lives only as long as the
 * view does, from onCreateView until onDestroyView clears it.
 */
package de.lordenor.buchfreund.sellermenu

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.constraintlayout.widget.Barrier
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBindings
import databinding.SellerSearchBinding
import de.lordenor.buchfreund.R
import app.ui.ClickHandler
import app.ui.ClickHandler2

class SellerSearchFragment : Fragment() {
    companion object {
        const val DEFAULT_INDEX = 0
    }

    /**
     * Non-null only between onCreateView and onDestroyView, so the non-null assertions below throw
     * if used outside that window.
     */
    @JvmField var binding: SellerSearchBinding? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val v = inflater.inflate(R.layout.fragment_seller_search, container, false)
        // Every lookup throws if its ID is missing, so the layout must hold all of these views,
        // including those not passed to the binding.
        val bar = requireChildView<Barrier>(v, R.id.barrier)
        val buttonClear = requireChildView<Button>(v, R.id.button_clear_search)
        val buttonSearch = requireChildView<Button>(v, R.id.button_search)
        val editAuthor = requireChildView<EditText>(v, R.id.editText_author)
        val editOrderNo = requireChildView<EditText>(v, R.id.editText_order_no)
        val editStoragePlace = requireChildView<EditText>(v, R.id.editText_storage_place)
        val editTitle = requireChildView<EditText>(v, R.id.editText_title)
        val textAuthor = requireChildView<TextView>(v, R.id.textView_author)
        val textOrderNo = requireChildView<TextView>(v, R.id.textView_order_no)
        val textSearch = requireChildView<TextView>(v, R.id.textView_search_title)
        val textStoragePlace = requireChildView<TextView>(v, R.id.textView_storage_place)
        val textTitle = requireChildView<TextView>(v, R.id.textView_title)
        // The layout's root must be a ConstraintLayout, or this cast throws a ClassCastException.
        binding = SellerSearchBinding(v as ConstraintLayout, buttonClear, buttonSearch,
            editAuthor, editOrderNo, editStoragePlace, editTitle)
        return binding!!.root
    }

    /** Find a required view of the inflated layout; a missing one fails with its resource name. */
    private fun <T : View> requireChildView(root: View, id: Int): T =
        ViewBindings.findChildViewById<T>(root, id)
            ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(id))

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view references once the view is gone, while the fragment itself may live on.
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after onCreateView has set the binding, so the assertion holds here.
        binding!!.buttonSearch.setOnClickListener(ClickHandler2(this, 8))
        binding!!.buttonClearSearch.setOnClickListener(ClickHandler(this, 7))
    }
}
