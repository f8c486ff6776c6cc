/*
 * Inflates layout dialog_forgot_password and holds its root frame and its e-mail views. inflate
 * creates the views, and bind looks each one up by id and fails at once if one is missing. The
 * constructor is private, so bind is the only way to build one.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import de.lordenor.buchfreund.R;

/**
 * View binding of the "forgot password" dialog's e-mail field (layout dialog_forgot_password), shown from
 * the account and login screens.
 */
public final class DialogForgotPasswordBinding implements ViewBinding {
    @NonNull
    public final FrameLayout root;

    @NonNull
    public final TextInputEditText emailEditText;

    @NonNull
    public final TextInputLayout emailLayout;

    private DialogForgotPasswordBinding(@NonNull FrameLayout root, @NonNull TextInputEditText emailEditText,
            @NonNull TextInputLayout emailLayout) {
        this.root = root;
        this.emailEditText = emailEditText;
        this.emailLayout = emailLayout;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return root;
    }

    @NonNull
    public static DialogForgotPasswordBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflated without a parent, so the root's layout_ attributes are not applied here and the
        // view starts detached.
        return bind(inflater.inflate(R.layout.dialog_forgot_password, null, false));
    }

    /** Looks up the views of layout dialog_forgot_password; a missing one is reported by its id name. */
    @NonNull
    private static DialogForgotPasswordBinding bind(@NonNull View view) {
        // The layout's root must be a FrameLayout; any other root type throws ClassCastException
        // here.
        return new DialogForgotPasswordBinding((FrameLayout) view, require(view, R.id.email_edit_text),
                require(view, R.id.email_layout));
    }

    @NonNull
    private static <T extends View> T require(@NonNull View view, int id) {
        // T is inferred from the constructor parameter that receives the view, so a view of
        // another class fails with ClassCastException in bind.
        T child = ViewBindings.findChildViewById(view, id);
        if (child == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + view.getResources().getResourceName(id));
        }
        return child;
    }
}
