/*
 * Shows an address form that serves as the billing form or, when a billing address is passed in
 * the arguments, as the shipping form. onCreateView inflates the layout, checks that every listed
 * view exists and keeps the needed ones in binding. onViewCreated then reads the mode from the
 * arguments and fills the spinners and the stored address list from JSON strings in the default
 * shared preferences. The country listener reads states only when a country is selected, so it
 * uses whatever states holds at that moment. Button and dialog clicks are handed to dispatcher
 * objects that get this fragment and a number.
 */
package app.ui

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.Barrier
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager
import androidx.viewbinding.ViewBindings
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import de.lordenor.buchfreund.MainActivity
import de.lordenor.buchfreund.R
import de.lordenor.buchfreund.model.Address
import de.lordenor.buchfreund.model.Country
import de.lordenor.buchfreund.model.State
import databinding.AddressFormBinding

class OrderAddressFragment : Fragment() {
	@JvmField val gson = Gson()
	/**
	 * Every state read from statesJSON; filtered by country code each time a country is selected.
	 */
	@JvmField var states: Array<State> = emptyArray()
	/**
	 * Countries in spinner order: a country spinner position indexes straight into this array.
	 */
	@JvmField var shippingRegions: Array<Country> = emptyArray()
	/**
	 * Addresses read from addressesJSON, in the same order as the entries of the selection dialog.
	 */
	@JvmField var addresses = ArrayList<Address>()
	/**
	 * Valid only between onCreateView and onDestroyView.
	 */
	@JvmField var binding: AddressFormBinding? = null
	/**
	 * Put into the email field in onViewCreated; stays empty when the argument is missing.
	 */
	@JvmField var email = ""
	@JvmField var cartId = 0
	/**
	 * Non-null only in shipping mode, where it holds the value passed to newInstance.
	 */
	@JvmField var billingAddress: String? = null
	/**
	 * Set in onViewCreated from whether billingAddress is null; stays true when the fragment has
	 * no arguments.
	 */
	@JvmField var billing = true

	/** The shipping address as JSON, set by Continue in shipping mode. */
	@JvmField var savedText: String? = null

	/**
	 * With no stored addresses it returns at once and shows a toast only when showArrow is true,
	 * which the automatic call from onViewCreated leaves false.
	 */
	fun showAddressDialog(showArrow: Boolean) {
		if (addresses.isEmpty()) {
			if (showArrow) {
				Toast.makeText(
					requireContext(),
					R.string.no_addresses_yet,
					Toast.LENGTH_SHORT
				).show()
			}
			return
		}
		// Each entry joins the name parts with spaces and drops empty lines: with salutation null,
		// first name X, last name Y, additional empty, street S 1, zip 12345 and city C, the entry
		// is "X Y", "S 1" and "12345 C" on three lines.
		val addressStrings = addresses.map {
			arrayOf(
				listOfNotNull(it.salutation, it.firstName, it.lastName).joinToString(" "),
				it.additional,
				it.addressLine,
				listOfNotNull(it.zipCode, it.city).joinToString(" ")
			).filter { item -> item.isNullOrEmpty().not() }
				.joinToString("\n")
		}
		val dialog = AlertDialog.Builder(requireContext()).apply {
			setTitle(R.string.select_address)
			// DialogClickDispatcher fills the form with the chosen address.
			setItems(addressStrings.toTypedArray(), DialogClickDispatcher(this@OrderAddressFragment, 2))
			// With a null listener this button only closes the dialog, so the form stays as it is
			// for a new address.
			setPositiveButton(R.string.enter_new_address, null)
		}.create()
		// Swaps the list divider for the dialog_divider drawable, drawn one pixel high.
		val drawable = ContextCompat.getDrawable(requireContext(), R.drawable.dialog_divider)
		dialog.listView.divider = drawable
		dialog.listView.dividerHeight = 1
		// An empty let on a non-null userAuth yields Unit, so the elvis branch attaches the
		// long-click listener only when no userAuth string is stored.
		val prefs = PreferenceManager.getDefaultSharedPreferences(requireContext())
		// deleting stored addresses is only offered when not logged in
		prefs.getString("userAuth", null)?.let {
		} ?: dialog.listView.setOnItemLongClickListener(AddressLongClickListener(this, dialog))
		dialog.show()
	}

	override fun onCreateView(
		inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
	): View {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		val view = inflater.inflate(R.layout.fragment_order_address, container, false)
		// every view of the layout has to be present
		fun <T : View> findRequired(id: Int): T =
			ViewBindings.findChildViewById<T>(view, id) ?: throw NullPointerException(
				"Missing required view with ID: " + view.resources.getResourceName(id)
			)
		// Barriers and labels are only checked for presence; they are not kept in the binding.
		findRequired<Barrier>(R.id.barrier1)
		findRequired<Barrier>(R.id.barrier2)
		val addressBookButton = findRequired<Button>(R.id.button_address_book)
		val clearAllButton = findRequired<Button>(R.id.button_clear_all_fields)
		val continueButton = findRequired<Button>(R.id.button_continue)
		val checkBoxDifferingShippingAddress =
			findRequired<CheckBox>(R.id.checkBox_differing_shipping_address)
		val editTextAddition = findRequired<EditText>(R.id.editText_addition)
		val editTextCity = findRequired<EditText>(R.id.editText_city)
		val editTextEmail = findRequired<EditText>(R.id.editText_email)
		val editTextFirstName = findRequired<EditText>(R.id.editText_first_name)
		val editTextLastName = findRequired<EditText>(R.id.editText_last_name)
		val editTextPhone = findRequired<EditText>(R.id.editText_phone)
		val editTextStreetNr = findRequired<EditText>(R.id.editText_street_nr)
		val editTextZip = findRequired<EditText>(R.id.editText_zip)
		val salutationLayout = findRequired<FrameLayout>(R.id.layout_spinner_salutation)
		val stateLayout = findRequired<FrameLayout>(R.id.layout_spinner_state)
		val countrySpinner = findRequired<Spinner>(R.id.spinner_country)
		val salutationSpinner = findRequired<Spinner>(R.id.spinner_salutation)
		val stateSpinner = findRequired<Spinner>(R.id.spinner_state)
		findRequired<TextView>(R.id.textView_addition)
		findRequired<TextView>(R.id.textView_country)
		findRequired<TextView>(R.id.textView_email)
		findRequired<TextView>(R.id.textView_first_name)
		findRequired<TextView>(R.id.textView_last_name_txt)
		findRequired<TextView>(R.id.textView_phone)
		findRequired<TextView>(R.id.textView_salutation_txt)
		findRequired<TextView>(R.id.textView_state)
		findRequired<TextView>(R.id.textView_street_number)
		findRequired<TextView>(R.id.textView_zip_city)
		// The root view must be a ScrollView for this cast to succeed.
		binding = AddressFormBinding(
			view as ScrollView, addressBookButton, clearAllButton, continueButton,
			checkBoxDifferingShippingAddress, editTextAddition, editTextCity, editTextEmail,
			editTextFirstName, editTextLastName, editTextPhone, editTextStreetNr, editTextZip,
			salutationLayout, stateLayout, countrySpinner, salutationSpinner, stateSpinner
		)
		return view
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		(activity as? MainActivity)?.supportActionBar?.setDisplayHomeAsUpEnabled(true)
		// Without arguments, billing stays true and cartId, email and billingAddress keep their
		// defaults.
		arguments?.let {
			cartId = it.getInt("cartId")
			email = it.getString("email", "")
			billingAddress = it.getString("billing_address")
			billing = billingAddress == null
		}
		if (billing) {
			(activity as? MainActivity)?.supportActionBar?.setTitle(R.string.billing_address)
		} else {
			(activity as? MainActivity)?.supportActionBar?.setTitle(R.string.shipping_address)
			// Shipping mode hides the differing-shipping checkbox.
			binding!!.checkBoxDifferingShippingAddress.visibility = View.GONE
		}
		// In the salutation spinner, position 0 is the "select" prompt, so each salutation sits
		// one position after its index in the salutations array.
		binding!!.apply {
			// salutation spinner
			salutationSpinner.adapter = ArrayAdapter(
				requireContext(), R.layout.simple_spinner_dropdown_item_14sp,
				arrayOf(getString(R.string.select)) + resources.getStringArray(R.array.salutations)
			)

			// country spinner
			val prefs = PreferenceManager.getDefaultSharedPreferences(requireContext())
			// Until "shippingRegionsJSON" is stored, shippingRegions stays empty.
			prefs.getString("shippingRegionsJSON", null)?.let {
				shippingRegions = gson.fromJson(it, Array<Country>::class.java)
			}
			// The labels come from landname in array order, which keeps spinner positions aligned
			// with shippingRegions.
			countrySpinner.adapter = ArrayAdapter(
				requireContext(), R.layout.simple_spinner_dropdown_item_14sp,
				shippingRegions.map {
					it.landname
				}
			)
			countrySpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
				override fun onItemSelected(
					parent: AdapterView<*>?, view: View?, position: Int, id: Long
				) {
					val selectedCountry = shippingRegions[position]
					// Only states whose countryCode equals the selected country's kuerzel are
					// offered.
					val stateList = states.filter { it.countryCode == selectedCountry.kuerzel }
					binding!!.stateSpinner.adapter = ArrayAdapter(
						requireContext(),
						R.layout.simple_spinner_dropdown_item_14sp,
						ArrayList<String>().apply {
							// The blank first entry means no state is chosen; for example, two
							// matching states give three entries with the blank one at index 0.
							add("")
							addAll(stateList.map { state -> state.subName })
						}
					)
					// Going back to index 0 drops any state chosen for the previous country.
					binding!!.stateSpinner.setSelection(0)
					// Each country change also clears the background of the state frame.
					binding!!.stateFrame.background = null
				}

				override fun onNothingSelected(parent: AdapterView<*>?) {}
			}

			// state spinner
			prefs.getString("statesJSON", null)?.let {
				// Until "statesJSON" is stored, states stays empty; it is read by the country
				// listener and by Continue.
				states = gson.fromJson(it, Array<State>::class.java)
			}
			
			prefs.getString("addressesJSON", null)?.let {
				// The TypeToken keeps the ArrayList element type at runtime, so Gson builds
				// Address objects instead of generic maps.
				val addrList = object : TypeToken<ArrayList<Address>>() {}.type
				addresses = gson.fromJson(it, addrList)
				// The selection dialog opens on its own only when at least one address is stored.
				if (addresses.size > 0) {
					showAddressDialog(false)
				}
			}
			editTextEmail.setText(email)
			addressBookButton.setOnClickListener(ClickDispatcher(this@OrderAddressFragment, 7))
			clearAllButton.setOnClickListener(DispatchClickListener(this@OrderAddressFragment, 6))
			// Continue validates, stores the address and opens the shipping form or the checkout.
			continueButton.setOnClickListener(ClickHandler2(this@OrderAddressFragment, 4))
		}
	}

	companion object {
		/**
		 * Stores the arguments that onViewCreated reads back; a null billingAddress makes a
		 * billing form, and any other value makes a shipping form.
		 */
		fun newInstance(cartId: Int, email: String, billingAddress: String?): OrderAddressFragment {
			val bundle = Bundle()
			bundle.putInt("cartId", cartId)
			bundle.putString("email", email)
			bundle.putString("billing_address", billingAddress)
			val fragment = OrderAddressFragment()
			fragment.arguments = bundle
			return fragment
		}
	}

	override fun onDestroyView() {
		super.onDestroyView()
		// After this point binding is null, so a later binding!! would throw until the view is
		// created again.
		binding = null
	}
}
