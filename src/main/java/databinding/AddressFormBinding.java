/*
 * Holds the eighteen views of the address form as final fields. It does no lookups of its own: the
 * constructor stores each argument in the field at the same position, and getRoot returns the
 * ScrollView.
 */
package databinding;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * View binding of the checkout's billing or shipping address form (layout fragment_order_address).
 * OrderAddressFragment looks the views up itself and hands them over in this order.
 */
public final class AddressFormBinding implements ViewBinding {
    @NonNull
    public final ScrollView root;

    @NonNull
    public final Button addressBookButton;

    @NonNull
    public final Button clearAllButton;

    @NonNull
    public final Button continueButton;

    @NonNull
    public final CheckBox checkBoxDifferingShippingAddress;

    /** editText_addition: company or other addition to the name. */
    @NonNull
    public final EditText editTextCompany;

    @NonNull
    public final EditText editTextCity;

    @NonNull
    public final EditText editTextEmail;

    @NonNull
    public final EditText editTextFirstName;

    @NonNull
    public final EditText editTextLastName;

    @NonNull
    public final EditText editTextPhone;

    @NonNull
    public final EditText editTextStreetNr;

    @NonNull
    public final EditText editTextZip;

    /** layout_spinner_salutation, marked while no salutation is chosen. */
    @NonNull
    public final FrameLayout salutationFrame;

    /** layout_spinner_state, marked while a required state is missing. */
    @NonNull
    public final FrameLayout stateFrame;

    /**
     * Unlike the salutation and state spinners, countrySpinner has no FrameLayout counterpart
     * here.
     */
    @NonNull
    public final Spinner countrySpinner;

    @NonNull
    public final Spinner salutationSpinner;

    @NonNull
    public final Spinner stateSpinner;

    /**
     * Parameters are grouped by type, not sorted alphabetically: three Buttons, the CheckBox, then
     * eight EditTexts with editTextCompany before editTextCity. Two FrameLayouts follow, then the
     * country, salutation and state Spinners. Swapping two arguments of the same type still
     * compiles but wires the wrong view, so a new field must go at the same position here and in
     * OrderAddressFragment.
     */
    public AddressFormBinding(@NonNull ScrollView root, @NonNull Button addressBookButton,
            @NonNull Button clearAllButton, @NonNull Button continueButton,
            @NonNull CheckBox checkBoxDifferingShippingAddress, @NonNull EditText editTextCompany,
            @NonNull EditText editTextCity, @NonNull EditText editTextEmail, @NonNull EditText editTextFirstName,
            @NonNull EditText editTextLastName, @NonNull EditText editTextPhone, @NonNull EditText editTextStreetNr,
            @NonNull EditText editTextZip, @NonNull FrameLayout salutationFrame, @NonNull FrameLayout stateFrame,
            @NonNull Spinner countrySpinner, @NonNull Spinner salutationSpinner, @NonNull Spinner stateSpinner) {
        // There are no null checks here, so a missing view surfaces only later, as a
        // NullPointerException at its first use.
        this.root = root;
        this.addressBookButton = addressBookButton;
        this.clearAllButton = clearAllButton;
        this.continueButton = continueButton;
        this.checkBoxDifferingShippingAddress = checkBoxDifferingShippingAddress;
        this.editTextCompany = editTextCompany;
        this.editTextCity = editTextCity;
        this.editTextEmail = editTextEmail;
        this.editTextFirstName = editTextFirstName;
        this.editTextLastName = editTextLastName;
        this.editTextPhone = editTextPhone;
        this.editTextStreetNr = editTextStreetNr;
        this.editTextZip = editTextZip;
        this.salutationFrame = salutationFrame;
        this.stateFrame = stateFrame;
        this.countrySpinner = countrySpinner;
        this.salutationSpinner = salutationSpinner;
        this.stateSpinner = stateSpinner;
    }

    @Override
    @NonNull
    public ScrollView getRoot() {
        return root;
    }
}
