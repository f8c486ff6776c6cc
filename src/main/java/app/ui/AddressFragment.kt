/*
 * Shows a form for entering or editing an address, optionally prefilled from an address passed as
 * JSON in the fragment arguments. onCreate parses that argument, onCreateView inflates the layout,
 * checks that the required views exist and packs them into a binding, and onViewCreated fills the
 * spinners and prefills the fields. The country and state lists come from JSON cached in the
 * default shared preferences, and they are kept in public fields. The binding exists only between
 * onCreateView and onDestroyView, so code that uses it must run inside that window.
 */
package app.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.TextView
import androidx.constraintlayout.widget.Barrier
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager
import com.google.gson.Gson
import de.lordenor.buchfreund.R
import de.lordenor.buchfreund.model.Address
import de.lordenor.buchfreund.model.Country
import de.lordenor.buchfreund.model.State
import app.databinding.AddressFormBinding
import app.actions.SpinnerPostAction

class AddressFragment : Fragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView, so it is non-null only while the fragment
     * has a view.
     */
    @JvmField
    var binding: AddressFormBinding? = null

    /**
     * Stays null when there are no arguments or the stored JSON is null, and onViewCreated then
     * leaves the form empty.
     */
    @JvmField
    var address: Address? = null
    /**
     * Stays empty until onViewCreated reads the cached JSON, and stays empty if nothing is cached.
     * Its order matches the country spinner entries, so a spinner position indexes straight into
     * this array.
     */
    @JvmField
    var shippingRegions: Array<Country> = emptyArray()
    /**
     * Holds the states of every country; onViewCreated filters them by country code when it
     * prefills an address.
     */
    @JvmField
    var states: Array<State> = emptyArray()

    private val gson = Gson()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            val addressJSON = it.getString("addressJSON")
            // Gson returns null for a null string, which is what a new-address instance from
            // newInstance passes.
            address = gson.fromJson(addressJSON, Address::class.java)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_address, container, false)
        // Every listed view must exist in the layout; a missing one is reported by its resource name
        fun <T : View> findRequiredView(id: Int): T = view.findViewById<T>(id)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
        // The barriers and labels are looked up only so that a missing one fails here. The binding
        // below receives just the buttons, inputs, spinners and spinner frames.
        val barrier1 = findRequiredView<Barrier>(R.id.barrier1)
        val barrier2 = findRequiredView<Barrier>(R.id.barrier2)
        val buttonCancel = findRequiredView<Button>(R.id.button_cancel)
        val buttonSave = findRequiredView<Button>(R.id.button_save)
        val editAddition = findRequiredView<EditText>(R.id.editText_addition)
        val editCity = findRequiredView<EditText>(R.id.editText_city)
        val editFirstName = findRequiredView<EditText>(R.id.editText_first_name)
        val editLastName = findRequiredView<EditText>(R.id.editText_last_name)
        val editPhone = findRequiredView<EditText>(R.id.editText_phone)
        val editStreetNr = findRequiredView<EditText>(R.id.editText_street_nr)
        val editZip = findRequiredView<EditText>(R.id.editText_zip)
        val layoutSpinnerSalutation = findRequiredView<FrameLayout>(R.id.layout_spinner_salutation)
        val layoutSpinnerState = findRequiredView<FrameLayout>(R.id.layout_spinner_state)
        val spinnerCountry = findRequiredView<Spinner>(R.id.spinner_country)
        val spinnerSalutation = findRequiredView<Spinner>(R.id.spinner_salutation)
        val spinnerState = findRequiredView<Spinner>(R.id.spinner_state)
        val textViewAddition = findRequiredView<TextView>(R.id.textView_addition)
        val textViewCountry = findRequiredView<TextView>(R.id.textView_country)
        val textViewFirstName = findRequiredView<TextView>(R.id.textView_first_name)
        val textViewLastName = findRequiredView<TextView>(R.id.textView_last_name_txt)
        val textViewPhone = findRequiredView<TextView>(R.id.textView_phone)
        val textViewSalutation = findRequiredView<TextView>(R.id.textView_salutation_txt)
        val textViewState = findRequiredView<TextView>(R.id.textView_state)
        val textViewStreetNumber = findRequiredView<TextView>(R.id.textView_street_number)
        val textViewZipCity = findRequiredView<TextView>(R.id.textView_zip_city)
        // The layout root must be a ScrollView, otherwise this cast throws.
        binding = AddressFormBinding(
            root = view as ScrollView,
            buttonCancel = buttonCancel,
            buttonSave = buttonSave,
            editAddition = editAddition,
            editCity = editCity,
            editFirstName = editFirstName,
            editLastName = editLastName,
            editPhone = editPhone,
            editStreetNr = editStreetNr,
            editZip = editZip,
            layoutSpinnerSalutation = layoutSpinnerSalutation,
            layoutSpinnerState = layoutSpinnerState,
            spinnerCountry = spinnerCountry,
            spinnerSalutation = spinnerSalutation,
            spinnerState = spinnerState
        )
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the views lets them be released while the fragment itself lives on, for example
        // on the back stack.
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // This is non-null here because onCreateView has just set it.
        val binding = binding!!

        // A placeholder comes first, so salutation i in the resource array is spinner position i +
        // 1.
        binding.spinnerSalutation.adapter = ArrayAdapter(
            requireContext(),
            R.layout.simple_spinner_dropdown_item_14sp,
            arrayOf(getString(R.string.select)) + resources.getStringArray(R.array.salutations)
        )

        val preferences = PreferenceManager.getDefaultSharedPreferences(requireContext())

        // Without cached JSON the array keeps its previous value, and on first use the country
        // spinner has no entries.
        val shippingRegionsJSON = preferences.getString("shippingRegionsJSON", null)
        if (shippingRegionsJSON != null) {
            shippingRegions = gson.fromJson(shippingRegionsJSON, Array<Country>::class.java)
        }

        // The entries are the country names in array order, so spinner position 2 is
        // shippingRegions[2].
        binding.spinnerCountry.adapter = ArrayAdapter(
            requireContext(),
            R.layout.simple_spinner_dropdown_item_14sp,
            shippingRegions.map { country -> country.landname }
        )

        val statesJSON = preferences.getString("statesJSON", null)
        if (statesJSON != null) {
            states = gson.fromJson(statesJSON, Array<State>::class.java)
        }

        address?.let { address ->
            // The spinner's first entry is the "select" placeholder, hence the offset of one
            val position = resources.getStringArray(R.array.salutations).indexOf(address.salutation)
            if (position != -1) {
                binding.spinnerSalutation.setSelection(position + 1)
            }
            binding.editFirstName.setText(address.firstName)
            binding.editLastName.setText(address.lastName)
            binding.editAddition.setText(address.additional)
            binding.editZip.setText(address.zipCode)
            binding.editCity.setText(address.city)
            binding.editStreetNr.setText(address.addressLine)
            // Country ids are strings compared as numbers. For example, id "276" matches countryId
            // 276, and a non-numeric id never matches.
            val indexOfShippingRegion = shippingRegions.indexOfFirst { shippingRegion ->
                shippingRegion.id.toIntOrNull() == address.countryId
            }
            if (indexOfShippingRegion != -1) {
                // Passing false selects the country without animating the spinner.
                binding.spinnerCountry.setSelection(indexOfShippingRegion, false)

                val shippingRegion = shippingRegions[indexOfShippingRegion]
                // A state belongs to the country whose kuerzel equals the state's countryCode.
                val statesForShippingRegion = states.filter { state ->
                    state.countryCode == shippingRegion.kuerzel
                }
                // An empty first entry leaves the state unselected
                val values = ArrayList<String>()
                values.add("")
                values.addAll(statesForShippingRegion.map { state -> state.subName })
                // The state spinner only gets an adapter here when the address's country was
                // found.
                binding.spinnerState.adapter = ArrayAdapter(
                    requireContext(),
                    R.layout.simple_spinner_dropdown_item_14sp,
                    values
                )
                if (address.stateId != null) {
                    val indexOfState = statesForShippingRegion.indexOf(address.stateId)
                    if (indexOfState != -1) {
                        binding.spinnerState.setSelection(indexOfState + 1)
                    }
                }
            }
            binding.editPhone.setText(address.phone)
        }
        // The action is queued on the spinner's message queue, so it runs after onViewCreated
        // returns and after the selections made above.
        binding.spinnerCountry.post(
            SpinnerPostAction(this, 1)
        )
        binding.buttonCancel.setOnClickListener(
            MultiActionClickListener2(this, 0)
        )
        binding.buttonSave.setOnClickListener(
            ClickDispatcher(this, 2)
        )
    }

    companion object {
        /**
         * This is the class's simple name, "AddressFragment".
         */
        val TAG = AddressFragment::class.java.simpleName

        /** A null addressJSON opens the form for a new address. */
        fun newInstance(addressJSON: String?) = AddressFragment().apply {
            // The key is stored even when the value is null, and onCreate then reads null back.
            arguments = Bundle().apply { putString("addressJSON", addressJSON) }
        }
    }
}
