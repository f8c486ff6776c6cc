/*
 * Shows the account step of the cart flow and moves on from it through showNextStep, which pushes
 * the next screen into the frame_shopping_cart container of the parent fragment manager. The cart
 * id comes in through the arguments in onCreate and is handed to the address screen. The binding
 * exists only between onCreateView and onDestroyView, so showNextStep and the listeners set in
 * onViewCreated must run while the view is alive. Each listener object gets this fragment so it
 * can reach the binding and cartId.
 */
package app.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.databinding.AccountBinding
import de.lordenor.buchfreund.R

class AccountFragment : Fragment() {
    /**
     * Stays 0 when no arguments or no "cartId" key are given, because getInt returns 0 for a
     * missing key.
     */
    var cartId = 0

    @JvmField
    var binding: AccountBinding? = null

    companion object {
        val TAG: String = AccountFragment::class.java.simpleName

        /**
         * The checked radio button picks the branch: guest and login both open the address form
         * with cartId and email, and register opens RegisterFragment with the email as an
         * argument. No checked button (-1) or any other id does nothing. binding!! throws if the
         * view has already been destroyed.
         */
        fun showNextStep(fragment: AccountFragment, email: String) {
            fragment.binding!!.apply {
                when (radioGroupAccount.checkedRadioButtonId) {
                    R.id.radioButton_guest, R.id.radioButton_login -> {
                        val billingFragment = OrderAddressFragment.newInstance(fragment.cartId, email, null)
                        fragment.parentFragmentManager.beginTransaction().apply {
                            setReorderingAllowed(true)
                            add(R.id.frame_shopping_cart, billingFragment, "BILLING")
                            // The back-stack entry has the same name as the tag, so this step can
                            // be found or popped by "BILLING".
                            addToBackStack("BILLING")
                            commit()
                        }
                    }
                    R.id.radioButton_register -> {
                        val registerFragment = RegisterFragment().apply {
                            val args = Bundle().apply {
                                putString("email", email)
                            }
                            arguments = args
                        }
                        fragment.parentFragmentManager.beginTransaction().apply {
                            setReorderingAllowed(true)
                            add(R.id.frame_shopping_cart, registerFragment)
                            addToBackStack(null)
                            commit()
                        }
                        // Switching to login after pushing the register screen means a later call
                        // takes the address-form branch instead of opening registration again.
                        radioGroupAccount.check(R.id.radioButton_login)
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let { args ->
            cartId = args.getInt("cartId")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        binding = AccountBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // After this, every binding!! use throws until onCreateView runs again.
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding!!.apply {
            radioGroupAccount.setOnCheckedChangeListener(LoginModeListener(this@AccountFragment))
            buttonForgotPassword.setOnClickListener(ClickDispatcher(this@AccountFragment, 1))
            buttonContinue.setOnClickListener(MultiClickListener(this@AccountFragment, buttonContinue, 0))
        }
    }
}
