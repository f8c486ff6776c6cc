/*
 * Holds the address form's views without inflating or looking them up itself. The caller passes
 * each view to the public constructor, so only the parameter's type catches a view handed to the
 * wrong parameter.
 */
package app.databinding

import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ScrollView
import android.widget.Spinner
import androidx.viewbinding.ViewBinding

/**
 * View binding of the address book's address form (layout fragment_address). AddressFragment looks
 * the views up itself and hands them over by name.
 */
class AddressFormBinding(
    @JvmField val root: ScrollView,
    @JvmField val buttonCancel: Button,
    @JvmField val buttonSave: Button,
    @JvmField val editAddition: EditText,
    @JvmField val editCity: EditText,
    @JvmField val editFirstName: EditText,
    @JvmField val editLastName: EditText,
    @JvmField val editPhone: EditText,
    @JvmField val editStreetNr: EditText,
    @JvmField val editZip: EditText,
    /** Frame around the salutation spinner, marked while no salutation is chosen. */
    @JvmField val layoutSpinnerSalutation: FrameLayout,
    /** Frame around the state spinner, marked while a required state is missing. */
    @JvmField val layoutSpinnerState: FrameLayout,
    @JvmField val spinnerCountry: Spinner,
    @JvmField val spinnerSalutation: Spinner,
    @JvmField val spinnerState: Spinner,
) : ViewBinding {
    override fun getRoot(): ScrollView = root
}
