/*
 * Holds the registration form's views as public fields filled by the caller; @JvmField lets Java
 * code read them directly as fields. Nothing here looks the views up or checks them.
 */
package databinding

import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding

/**
 * View binding of the registration form (layout fragment_register). RegisterFragment looks the views
 * up itself and hands them over by name.
 */
class SignupBinding(
    @JvmField val root: ConstraintLayout,
    @JvmField val buttonRegister: Button,
    /** checkBox_data_protection: consent to the data protection terms. */
    @JvmField val checkBoxTerms: CheckBox,
    @JvmField val editTextConfirmPassword: EditText,
    @JvmField val editTextEmail: EditText,
    @JvmField val editTextPassword: EditText,
    @JvmField val editTextUsername: EditText,
    @JvmField val textViewDataProtection: TextView,
) : ViewBinding {
    override fun getRoot(): ConstraintLayout = root
}
