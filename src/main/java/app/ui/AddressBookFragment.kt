/*
 * Shows the saved addresses as a list and opens a form to add or edit one. When the view is
 * created, the JSON list stored under the preference key addressesJSON is read with Gson into
 * addresses, and the inner adapter shows each entry as one TextView with the name in bold. A tap
 * serializes the entry and pushes an AddressFragment onto the parent back stack; the menu's add
 * action does the same with no entry. A long press asks for confirmation before handing the
 * position to AddressSelectListener.
 */
package app.ui

import android.app.AlertDialog
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import de.lordenor.buchfreund.MainActivity
import de.lordenor.buchfreund.R
import de.lordenor.buchfreund.model.Address
import util.MenuUtils
import viewbinding.FragmentAddressBookBinding
import viewbinding.ItemAddressBinding
import java.util.Objects

class AddressBookFragment : Fragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView, so the binding!! uses below hold only
     * while the view exists.
     */
    var binding: FragmentAddressBookBinding? = null

    private val gson = Gson()
    /**
     * Starts empty and stays empty when no saved JSON exists; the adapter reads it by position, so
     * its order is the display order.
     */
    var addresses = ArrayList<Address>()

    /**
     * Open AddressFragment for existing or (if addressJSON is null) new Address.
     */
    fun openAddressForm(address: Address?) {
        val addressJSON = address?.let {
            gson.toJson(it)
        }

        // Adding instead of replacing keeps this list under the form, and addToBackStack lets Back
        // pop the form and return here.
        val transaction = parentFragmentManager.beginTransaction()
            .setReorderingAllowed(true)
            .add(R.id.frame_start, AddressFragment.newInstance(addressJSON))
            .addToBackStack(null)
        transaction.commit()
    }

    @Deprecated("Deprecated in Java")
    @Suppress("DEPRECATION")
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        // The add action appears only while the parent back stack holds exactly one entry; after
        // openAddressForm pushes the form the count is higher, so a rebuilt menu leaves it out.
        if (1 == parentFragmentManager.backStackEntryCount) {
            inflater.inflate(R.menu.address_book, menu)
            MenuUtils.tintMenu(menu, requireContext())
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentAddressBookBinding.bind(
            inflater.inflate(R.layout.fragment_address_book, container, false)
        )

        // The cast requires the layout's root to be a RecyclerView and throws otherwise.
        return binding!!.root as RecyclerView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    @Suppress("DEPRECATION")
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        var result = false

        if (R.id.action_add_address == item.itemId) {
            openAddressForm(null)
            // Returning true marks the item as handled, so it does not fall through to the
            // superclass.
            result = true

            (activity as MainActivity).supportActionBar?.setTitle(R.string.add_address)
        } else {
            result = super.onOptionsItemSelected(item)
        }

        return result
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        @Suppress("DEPRECATION")
        setHasOptionsMenu(true)

        val preferences = PreferenceManager.getDefaultSharedPreferences(requireContext())
        // Read before the adapter is attached below, so the first layout already sees the loaded
        // list; a missing key leaves the empty list from the field.
        val addressesJSON = preferences.getString("addressesJSON", null)

        if (null != addressesJSON) {
            val listType = object : TypeToken<ArrayList<Address>>() {}.type
            addresses = gson.fromJson(addressesJSON, listType)
        }

        val layoutManager = LinearLayoutManager(context)
        (binding!!.recyclerView as RecyclerView).layoutManager = layoutManager
        (binding!!.recyclerView as RecyclerView).adapter = AddressAdapter()
        (binding!!.recyclerView as RecyclerView).addItemDecoration(
            DividerItemDecoration(context, layoutManager.orientation)
        )
    }

    private inner class AddressAdapter() : RecyclerView.Adapter<AddressAdapter.AddressViewHolder>() {

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): AddressViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            val view = inflater.inflate(R.layout.item_address, parent, false)
            Objects.requireNonNull(view, "rootView")
            val textView = view as TextView
            // The item layout's root is itself the TextView, so the same view serves as both root
            // and text view.
            val binding = ItemAddressBinding(textView, textView)
            return AddressViewHolder(binding)
        }

        override fun onBindViewHolder(
            holder: AddressViewHolder,
            position: Int
        ) {
            val item = addresses[position]

            val name = arrayOf(
                item.salutation, item.firstName, item.lastName
            ).joinToString(" ")

            // listOfNotNull drops null lines and the filter drops empty ones; the name always
            // holds two spaces, so it is never dropped and stays first. Example: name "Ms Jane
            // Doe", no additional line, addressLine "Main St 1", zip "12345" and city
            // "Springfield" give "Ms Jane Doe, Main St 1, 12345 Springfield".
            val items = listOfNotNull(
                name, item.additional, item.addressLine, arrayOf(
                    item.zipCode, item.city
                ).joinToString(" ")
            ).filter { line ->
                line.length > 0
            }

            val addressText = items.joinToString()

            val spannableString = SpannableString(addressText)
            // Bolds the first name.length characters, which match the name only because it is the
            // first item joined above.
            spannableString.setSpan(StyleSpan(Typeface.BOLD), 0, name.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            (holder.binding.textView as TextView).text = spannableString
        }

        override fun getItemCount(): Int {
            return addresses.size
        }

        inner class AddressViewHolder(val binding: ItemAddressBinding) :
            RecyclerView.ViewHolder(binding.root as TextView), View.OnClickListener,
            View.OnLongClickListener {

            init {
                (binding.root as TextView).setOnClickListener(this)
                (binding.root as TextView).setOnLongClickListener(this)
            }

            override fun onClick(view: View) {
                // Checked before indexing addresses, since NO_POSITION is -1 and would throw.
                val position = adapterPosition

                if (RecyclerView.NO_POSITION == position) { // holder has no adapter position
                    return
                }

                openAddressForm(addresses[position])

                (activity as MainActivity).supportActionBar?.setTitle(R.string.edit_address)
            }

            override fun onLongClick(view: View): Boolean {
                val position = adapterPosition

                if (RecyclerView.NO_POSITION == position) { // holder has no adapter position
                    return false
                }

                // The listener gets the fragment and the clicked position; Cancel has no listener
                // and only closes the dialog.
                val selectListener = AddressSelectListener(
                    this@AddressBookFragment, position
                )

                AlertDialog.Builder(context).setTitle(R.string.delete_address)
                    .setMessage(R.string.are_you_sure)
                    .setPositiveButton(R.string.delete, selectListener)
                    .setNegativeButton(android.R.string.cancel, null)
                    .show()

                return true
            }

        }

    }

    companion object Companion {

        val TAG = AddressBookFragment::class.java.simpleName

    }

}
