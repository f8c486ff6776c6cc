/*
 * Inflates layout fragment_account and holds the account step's views. inflate creates them and
 * may attach them to parent, and bind looks each one up by id. The constructor is private, so bind
 * is the only way to build one.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.lordenor.buchfreund.R;

/**
 * View binding of the checkout's account step (layout fragment_account): order as guest, log in or register,
 * with e-mail or user name and password.
 */
public final class AccountBinding implements ViewBinding {
    @NonNull
    public final ScrollView root;

    @NonNull
    public final RadioGroup radioGroupAccount;

    @NonNull
    public final EditText editTextUsernameEmailAddress;

    @NonNull
    public final EditText editTextPassword;

    @NonNull
    public final Button buttonForgotPassword;

    @NonNull
    public final Button buttonContinue;

    private AccountBinding(@NonNull ScrollView root, @NonNull RadioGroup radioGroupAccount,
            @NonNull EditText editTextUsernameEmailAddress, @NonNull EditText editTextPassword,
            @NonNull Button buttonForgotPassword, @NonNull Button buttonContinue) {
        this.root = root;
        this.radioGroupAccount = radioGroupAccount;
        this.editTextUsernameEmailAddress = editTextUsernameEmailAddress;
        this.editTextPassword = editTextPassword;
        this.buttonForgotPassword = buttonForgotPassword;
        this.buttonContinue = buttonContinue;
    }

    @Override
    @NonNull
    public ScrollView getRoot() {
        return root;
    }

    @NonNull
    public static AccountBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflated against parent but not attached. The root therefore gets parent's layout
        // parameters, and the view returned is the ScrollView itself; attaching is done separately
        // below.
        View view = inflater.inflate(R.layout.fragment_account, parent, false);
        // A true attachToParent needs a non-null parent; with null, addView throws
        // NullPointerException.
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    /** Looks up the views of layout fragment_account; a missing one is reported by its id name. */
    @NonNull
    private static AccountBinding bind(@NonNull View view) {
        // The root must be a ScrollView or the cast throws. The ids are looked up in constructor
        // order, and the first missing one throws with its resource name before any binding
        // exists.
        return new AccountBinding((ScrollView) view, require(view, R.id.radioGroup_account),
                require(view, R.id.editText_username_email_address), require(view, R.id.editText_password),
                require(view, R.id.button_forgot_password), require(view, R.id.button_continue));
    }

    @NonNull
    private static <T extends View> T require(@NonNull View view, int id) {
        // T comes from the constructor parameter that receives the view, so a view of another
        // class throws ClassCastException in bind.
        T child = ViewBindings.findChildViewById(view, id);
        if (child == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + view.getResources().getResourceName(id));
        }
        return child;
    }
}
