/*
 * Inflates the login layout, keeps its binding and attaches click listeners to the
 * forgot-password, login and register buttons. Each listener is built with this fragment and a
 * different integer. The binding is non-null only from onCreateView until onDestroyView, so the
 * binding!! calls hold only in that window.
 */
package app.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import databinding.FragmentLoginBinding
import de.lordenor.buchfreund.R

class LoginFragment : Fragment() {

    @JvmField
    var binding: FragmentLoginBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.fragment_login, container, false)

        binding = FragmentLoginBinding.bind(rootView)

        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding!!.buttonForgotPassword.setOnClickListener(MultiActionClickListener2(this, 3))

        binding!!.buttonLogin.setOnClickListener(DispatchClickListener(this, 5))

        binding!!.buttonRegister.setOnClickListener(
            ClickDispatcher(this, 6)
        )
    }

    companion object {
        val TAG: String = LoginFragment::class.java.simpleName
    }
}
