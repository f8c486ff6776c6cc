/*
 * Refills AddressFragment's state spinner each time a shipping country is picked. It keeps the
 * states whose countryCode equals the country's kuerzel and lists their subName values after one
 * blank entry. Then it selects that blank entry.
 */
package app.ui

import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import de.lordenor.buchfreund.R
import de.lordenor.buchfreund.model.State

class RegionSpinnerListener(private val fragment: AddressFragment) : AdapterView.OnItemSelectedListener {
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // The position indexes shippingRegions directly, so the country spinner's items must be in
        // the same order.
        val selectedCountry = fragment.shippingRegions[position]

        val stateNames = ArrayList<String>()
        // The blank entry lets the state stay unset. A country with no states gets a list that
        // holds only this entry.
        stateNames.add("")

        val selectedStates = ArrayList<State>()
        for (state in fragment.states) {
            if (state.countryCode == selectedCountry.kuerzel) {
                selectedStates.add(state)
            }
        }
        val stateSubNames = selectedStates.map { it.subName }
        stateNames.addAll(stateSubNames)

        fragment.binding!!.let{ binding ->
            val stateSpinnerAdapter = ArrayAdapter(fragment.requireContext(), R.layout.simple_spinner_dropdown_item_14sp, stateNames)
            binding.spinnerState.adapter = stateSpinnerAdapter
            binding.spinnerState.setSelection(0)

            binding.layoutSpinnerState.background = null
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }
}
