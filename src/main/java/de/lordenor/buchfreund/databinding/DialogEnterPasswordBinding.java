/*
 * Holds the inflated dialog layout, whose root must be a FrameLayout, and exposes it as the
 * binding's root.
 */
package de.lordenor.buchfreund.databinding;

import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import de.lordenor.buchfreund.R;

/**
 * View binding of the password field in the "delete user account" dialog (layout dialog_enter_password).
 */
public final class DialogEnterPasswordBinding implements ViewBinding {
    @NonNull
    public final FrameLayout root;

    private DialogEnterPasswordBinding(@NonNull FrameLayout root) {
        this.root = root;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return root;
    }

    @NonNull
    public static DialogEnterPasswordBinding inflate(@NonNull LayoutInflater inflater) {
        // The layout is inflated without a parent, so the root's layout_ attributes are not
        // applied; the cast fails if the layout root is not a FrameLayout.
        return new DialogEnterPasswordBinding(
                (FrameLayout) inflater.inflate(R.layout.dialog_enter_password, null, false));
    }
}
