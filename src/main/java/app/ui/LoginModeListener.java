/*
 * Adapts the account form to the selected radio button. Guest and register ask only for an email
 * address, and they disable and clear the password field. Login accepts a username or an email and
 * enables the password field again; any other id is ignored.
 */
package app.ui;

import android.widget.RadioGroup;

import app.databinding.AccountBinding;

import de.lordenor.buchfreund.R;

public final class LoginModeListener implements RadioGroup.OnCheckedChangeListener {
    public final AccountFragment fragment;

    public LoginModeListener(AccountFragment accountFragment) {
        this.fragment = accountFragment;
    }

    @Override
    public final void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        AccountFragment accountFragment = this.fragment;
        switch (checkedId) {
            case R.id.radioButton_guest:
            case R.id.radioButton_register:
                AccountBinding accountBinding = accountFragment.binding;
                accountBinding.editTextUsernameEmailAddress.setHint(accountFragment.getString(R.string.email_address));
                AccountBinding accountBinding2 = accountFragment.binding;
                accountBinding2.editTextPassword.setEnabled(false);
                AccountBinding accountBinding3 = accountFragment.binding;
                // The password is emptied, not just disabled, so a value typed under login does
                // not stay in the disabled field.
                accountBinding3.editTextPassword.setText("");
                return;
            case R.id.radioButton_login:
                AccountBinding accountBinding4 = accountFragment.binding;
                accountBinding4.editTextUsernameEmailAddress.setHint(accountFragment.getString(R.string.username_or_email_address));
                AccountBinding accountBinding5 = accountFragment.binding;
                // Switching back to login does not bring back the password that was cleared
                // before.
                accountBinding5.editTextPassword.setEnabled(true);
                return;
            default:
                return;
        }
    }
}
