/*
 * Shows a sign-up form whose email field is prefilled from the fragment arguments. onCreateView
 * inflates the layout, checks that the required views exist and binds the inputs, the register
 * button, the consent checkbox and the data-protection text. onViewCreated builds that text with
 * two tappable phrases: one opens the data-protection web page in a custom tab and the other shows
 * an explanatory dialog about notifications. Registration itself is handed to the click listener
 * on the register button. The binding is valid only between onCreateView and onDestroyView.
 */
package app.ui

import android.app.AlertDialog
import android.net.Uri
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.browser.customtabs.CustomTabsIntent
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import de.lordenor.buchfreund.R
import databinding.SignupBinding

class RegisterFragment : Fragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView, so it is non-null only while the fragment
     * has a view.
     */
    @JvmField
    var binding: SignupBinding? = null

    /**
     * Stays null without arguments or without an "email" entry, and the email field then starts
     * empty.
     */
    private var email: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            email = it.getString("email")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_register, container, false)
        // Every listed view must exist in the layout; a missing one is reported by its resource name
        fun <T : View> findRequiredView(id: Int): T = view.findViewById<T>(id)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
        // The labels and notes are looked up only so that a missing one fails here, and they are
        // not put into the binding.
        val buttonRegister = findRequiredView<Button>(R.id.button_register)
        val checkBoxDataProtection = findRequiredView<CheckBox>(R.id.checkBox_data_protection)
        val editConfirmPassword = findRequiredView<EditText>(R.id.editText_confirm_password)
        val editEmail = findRequiredView<EditText>(R.id.editText_email)
        val editPassword = findRequiredView<EditText>(R.id.editText_password)
        val editUsername = findRequiredView<EditText>(R.id.editText_username)
        val textViewConfirmPassword = findRequiredView<TextView>(R.id.textView_confirm_password)
        val textViewDataProtection = findRequiredView<TextView>(R.id.textView_data_protection)
        val textViewEmailAddress = findRequiredView<TextView>(R.id.textView_email_address)
        val textViewEmailNote = findRequiredView<TextView>(R.id.textView_email_note)
        val textViewPassword = findRequiredView<TextView>(R.id.textView_password)
        val textViewSubtitle = findRequiredView<TextView>(R.id.textView_subtitle)
        val textViewTitle = findRequiredView<TextView>(R.id.textView_title)
        val textViewUsername = findRequiredView<TextView>(R.id.textView_username)
        val textViewUsernameNote = findRequiredView<TextView>(R.id.textView_username_note)
        // The data-protection checkbox is passed as checkBoxTerms, and the layout root must be a
        // ConstraintLayout or this cast throws.
        binding = SignupBinding(
            root = view as ConstraintLayout,
            buttonRegister = buttonRegister,
            checkBoxTerms = checkBoxDataProtection,
            editTextConfirmPassword = editConfirmPassword,
            editTextEmail = editEmail,
            editTextPassword = editPassword,
            editTextUsername = editUsername,
            textViewDataProtection = textViewDataProtection
        )
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // This is non-null here because onCreateView has just set it.
        val binding = binding!!

        binding.editTextEmail.setText(email)
        // Without this movement method, taps on the text never reach the ClickableSpan handlers
        // below.
        binding.textViewDataProtection.movementMethod = LinkMovementMethod.getInstance()
        // The text is built as: lead-in, link phrase, separator, notifications phrase, closing
        // text. SPAN_EXCLUSIVE_EXCLUSIVE keeps each span from spreading onto the text appended
        // after it.
        binding.textViewDataProtection.text = SpannableStringBuilder().apply {
            append(getString(R.string.data_protection_pre))
            append(
                getString(R.string.data_protection),
                object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        // requireContext throws if the fragment is detached when the phrase is
                        // tapped.
                        CustomTabsIntent.Builder()
                            .setInstantAppsEnabled(true)
                            .build()
                            .launchUrl(requireContext(), Uri.parse("https://www.shop.example/de/service/datenschutz"))

                    }
                },
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            append(getString(R.string.data_protection_sep))
            append(
                getString(R.string.data_protection_notifications),
                object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        // This dialog only informs; its OK button has no listener and just closes
                        // it.
                        AlertDialog.Builder(context)
                            .setTitle(R.string.notifications)
                            .setMessage(R.string.notifications_buchfreund)
                            .setPositiveButton(android.R.string.ok, null)
                            .show()
                    }
                },
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            append(getString(R.string.data_protection_post))
        }
        // The listener receives this fragment and the code 7.
        binding.buttonRegister.setOnClickListener(
            ClickHandler2(this, 7)
        )
    }

    companion object {
        /**
         * This is the class's simple name, "RegisterFragment".
         */
        val TAG = RegisterFragment::class.java.simpleName
    }
}
