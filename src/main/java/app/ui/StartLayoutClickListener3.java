/*
 * Handles clicks on three controls of the start layout, chosen by type. Type 0 is the account
 * button, type 1 clears the title field, and any other value asks the user to confirm logout. For
 * type 0, a stored "userAuth" preference counts as signed in. In that case the account popup is
 * inflated, each required child view is checked in turn, and the views are filled from preferences
 * and given listeners. The popup is then shown below the account button and kept on the fragment.
 * Without "userAuth", a LoginFragment is pushed onto frame_start instead.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;

import de.lordenor.buchfreund.R;
import de.lordenor.buchfreund.StartLayoutFragment;

public final /* synthetic */ class StartLayoutClickListener3 implements View.OnClickListener {
    /**
     * 0 is the account button and 1 clears the title. Every other value, including the 2 used for
     * the popup's logout button, shows the logout confirmation.
     */
    public final /* synthetic */ int type;
    public final /* synthetic */ StartLayoutFragment fragment;

    public /* synthetic */ StartLayoutClickListener3(StartLayoutFragment startLayoutFragment, int type) {
        this.type = type;
        this.fragment = startLayoutFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.type) {
            case 0:
                StartLayoutFragment startLayoutFragment = this.fragment;
                // Only the presence of the preference is checked: any stored userAuth string,
                // whatever its content, means signed in.
                if (PreferenceManager.getDefaultSharedPreferences(startLayoutFragment.requireContext()).getString("userAuth", null) != null) {
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(startLayoutFragment.requireContext());
                    // The popup is inflated with no parent, so the root's XML layout params are
                    // not applied. The PopupWindow below sizes it with wrap content instead.
                    View inflate = LayoutInflater.from(startLayoutFragment.getContext()).inflate(R.layout.popup_account, null, false);
                    // missingId is set to each id just before that id is looked up. When a lookup
                    // returns null, the nested ifs fall through with missingId naming exactly that
                    // view. For example, if button_logout is absent, missingId holds
                    // R.id.button_logout at the throw.
                    int missingId = R.id.button_address_book;
                    Button button = (Button) androidx.viewbinding.ViewBindings.findChildViewById(inflate, R.id.button_address_book);
                    if (button != null) {
                        missingId = R.id.button_delete_account;
                        Button button2 = (Button) androidx.viewbinding.ViewBindings.findChildViewById(inflate, R.id.button_delete_account);
                        if (button2 != null) {
                            missingId = R.id.button_logout;
                            Button button3 = (Button) androidx.viewbinding.ViewBindings.findChildViewById(inflate, R.id.button_logout);
                            if (button3 != null) {
                                missingId = R.id.button_messages;
                                Button button4 = (Button) androidx.viewbinding.ViewBindings.findChildViewById(inflate, R.id.button_messages);
                                if (button4 != null) {
                                    missingId = R.id.button_price_suggestions;
                                    Button button5 = (Button) androidx.viewbinding.ViewBindings.findChildViewById(inflate, R.id.button_price_suggestions);
                                    if (button5 != null) {
                                        missingId = R.id.button_seller_logout;
                                        Button button6 = (Button) androidx.viewbinding.ViewBindings.findChildViewById(inflate, R.id.button_seller_logout);
                                        if (button6 != null) {
                                            missingId = R.id.button_seller_menu;
                                            Button button7 = (Button) androidx.viewbinding.ViewBindings.findChildViewById(inflate, R.id.button_seller_menu);
                                            if (button7 != null) {
                                                // The inflated root is cast to ConstraintLayout and
                                                // passed to the binding twice: once as its root and
                                                // once as the layout field.
                                                ConstraintLayout constraintLayout2 = (ConstraintLayout) inflate;
                                                missingId = R.id.textView_email;
                                                TextView textView = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(inflate, R.id.textView_email);
                                                if (textView != null) {
                                                    missingId = R.id.textView_email_address_title;
                                                    // The two title TextViews are only required to
                                                    // exist. They are not kept or changed after the
                                                    // check.
                                                    if (((TextView) androidx.viewbinding.ViewBindings.findChildViewById(inflate, R.id.textView_email_address_title)) != null) {
                                                        missingId = R.id.textView_username;
                                                        TextView textView2 = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(inflate, R.id.textView_username);
                                                        if (textView2 != null) {
                                                            missingId = R.id.textView_username_title;
                                                            if (((TextView) androidx.viewbinding.ViewBindings.findChildViewById(inflate, R.id.textView_username_title)) != null) {
                                                                // The binding is built only after every required
                                                                // view was found. Here it is used only to hand the
                                                                // views to the seller-logout ActionClickListener.
                                                                databinding.PopupAccountBinding popupAccountBinding = new databinding.PopupAccountBinding(constraintLayout2, button, button2, button3, button4, button5, button6, button7, constraintLayout2, textView, textView2);
                                                                textView2.setText(preferences.getString("username", null));
                                                                textView.setText(preferences.getString("email", null));
                                                                // 0 is View.VISIBLE and 8 is View.GONE. The seller
                                                                // menu button shows only when hasActiveSellerAccount
                                                                // is true, and when hidden it takes up no space.
                                                                button7.setVisibility(preferences.getBoolean("hasActiveSellerAccount", false) ? 0 : 8);
                                                                button7.setOnClickListener(new MultiClickListener(preferences, startLayoutFragment, 2));
                                                                // The seller logout button appears only when some
                                                                // sellerAPIKey string is stored.
                                                                button6.setVisibility(preferences.getString("sellerAPIKey", null) != null ? 0 : 8);
                                                                button6.setOnClickListener(new ActionClickListener(startLayoutFragment, preferences, popupAccountBinding, 3));
                                                                // Each listener gets the fragment and a type number,
                                                                // and that number picks a branch inside the
                                                                // listener's own class.
                                                                button4.setOnClickListener(new StartLayoutClickListener2(startLayoutFragment, 2));
                                                                button5.setOnClickListener(new StartLayoutButtonListener(startLayoutFragment, 2));
                                                                button.setOnClickListener(new MultiActionClickListener2(startLayoutFragment, 6));
                                                                button2.setOnClickListener(new StartLayoutClickListener(startLayoutFragment, 2));
                                                                // The logout button reuses this class with type 2,
                                                                // which falls into the default branch below and asks
                                                                // for confirmation before logging out.
                                                                button3.setOnClickListener(new StartLayoutClickListener3(startLayoutFragment, 2));
                                                                // -2 is WRAP_CONTENT for both width and height, and
                                                                // the final true makes the popup focusable.
                                                                PopupWindow popupWindow = new PopupWindow(constraintLayout2, -2, -2, true);
                                                                popupWindow.setElevation(8.0f);
                                                                databinding.StartLayoutBinding startLayoutBinding = startLayoutFragment.binding;
                                                                // The popup is anchored below the account image
                                                                // button taken from the fragment's binding.
                                                                popupWindow.showAsDropDown(startLayoutBinding.imageButtonAccount);
                                                                // The open popup is stored on the fragment, so the
                                                                // fragment keeps a reference to it after this method
                                                                // returns.
                                                                startLayoutFragment.popupWindow = popupWindow;
                                                                return;
                                                            }
                                                        }
                                                    }
                                                }
                                                // Reached when a lookup from textView_email onward
                                                // returns null. The exception message names the
                                                // missing view's resource by way of missingId.
                                                throw new NullPointerException("Missing required view with ID: ".concat(inflate.getResources().getResourceName(missingId)));
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Reached when any of the seven button lookups returns null, again naming the
                    // missing view through missingId.
                    String resourceName = inflate.getResources().getResourceName(missingId);
                    throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
                }
                // Not signed in, so the login screen is shown instead of the popup.
                LoginFragment loginFragment = new LoginFragment();
                FragmentManager parentFragmentManager = startLayoutFragment.getParentFragmentManager();
                FragmentTransaction backStackRecord = parentFragmentManager.beginTransaction();
                // Reordering lets the fragment manager combine the operations inside this
                // transaction.
                backStackRecord.setReorderingAllowed(true);
                // The login fragment is added on top of the start layout rather than replacing it.
                // addToBackStack(null) lets Back remove it and return to the start layout.
                backStackRecord.add(R.id.frame_start, loginFragment, null);
                backStackRecord.addToBackStack(null);
                backStackRecord.commit();
                return;
            case 1:
                StartLayoutFragment startLayoutFragment2 = this.fragment;
                databinding.StartLayoutBinding startLayoutBinding2 = startLayoutFragment2.binding;
                // The title field's editable text is cleared in place, leaving the field empty.
                startLayoutBinding2.textViewTitle.getText().clear();
                return;
            default:
                Fragment fragment = this.fragment;
                // Cancel has no listener and only closes the dialog. Logout is handed to
                // DialogClickDispatcher with 3.
                new AlertDialog.Builder(fragment.getContext()).setTitle(R.string.logout).setMessage(R.string.are_you_sure).setPositiveButton(R.string.logout, new DialogClickDispatcher(fragment, 3)).setNegativeButton(android.R.string.cancel, null).show();
                return;
        }
    }
}
