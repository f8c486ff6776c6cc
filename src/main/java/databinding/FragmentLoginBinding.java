/*
 * Gives typed access to the login form's inputs and buttons once its layout has been inflated
 * elsewhere. There is no inflate method here: callers inflate the layout themselves and pass its
 * root to the public bind. bind resolves every child by id through require and hands them to the
 * private constructor. Each TextInputLayout is kept next to the TextInputEditText it wraps, as
 * separate fields.
 */
package databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import de.lordenor.buchfreund.R;

/**
 * View binding of the login form (layout fragment_login).
 */
public final class FragmentLoginBinding implements ViewBinding {
    @NonNull
    public final ScrollView root;

    @NonNull
    public final TextInputLayout usernameLayout;

    @NonNull
    public final TextInputEditText usernameInput;

    @NonNull
    public final TextInputLayout passwordLayout;

    @NonNull
    public final TextInputEditText passwordInput;

    @NonNull
    public final Button buttonLogin;

    @NonNull
    public final Button buttonForgotPassword;

    @NonNull
    public final Button buttonRegister;

    private FragmentLoginBinding(@NonNull ScrollView root, @NonNull TextInputLayout usernameLayout,
            @NonNull TextInputEditText usernameInput, @NonNull TextInputLayout passwordLayout,
            @NonNull TextInputEditText passwordInput, @NonNull Button buttonLogin,
            @NonNull Button buttonForgotPassword, @NonNull Button buttonRegister) {
        this.root = root;
        this.usernameLayout = usernameLayout;
        this.usernameInput = usernameInput;
        this.passwordLayout = passwordLayout;
        this.passwordInput = passwordInput;
        this.buttonLogin = buttonLogin;
        this.buttonForgotPassword = buttonForgotPassword;
        this.buttonRegister = buttonRegister;
    }

    @Override
    @NonNull
    public ScrollView getRoot() {
        return root;
    }

    /** Looks up the views of layout fragment_login; a missing one is reported by its id name. */
    @NonNull
    public static FragmentLoginBinding bind(@NonNull View view) {
        // The passed view must be the layout's ScrollView root, otherwise the cast throws
        // ClassCastException before any child is searched. Children are resolved left to right, so
        // a layout missing several ids reports only the first absent one, starting with
        // username_layout.
        return new FragmentLoginBinding((ScrollView) view, require(view, R.id.username_layout),
                require(view, R.id.username_input), require(view, R.id.password_layout),
                require(view, R.id.password_input), require(view, R.id.button_login),
                require(view, R.id.button_forgot_password), require(view, R.id.button_register));
    }

    /**
     * findChildViewById searches the descendants of view, never view itself. T is inferred from
     * the constructor parameter the result feeds, so a child found under the right id but of
     * another class fails with ClassCastException in bind rather than here.
     */
    @NonNull
    private static <T extends View> T require(@NonNull View view, int id) {
        T child = ViewBindings.findChildViewById(view, id);
        if (child == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + view.getResources().getResourceName(id));
        }
        return child;
    }
}
