/*
 * Shared click handler for two clear buttons of AdvancedSearchFragment; the kind given to the
 * constructor picks the field, with 0 emptying the first input and any other value the second.
 */
package app.ui;

import android.view.View;

import app.databinding.AdvancedSearchBinding;

import de.lordenor.buchfreund.AdvancedSearchFragment;

import kotlin.jvm.internal.Intrinsics;

public final class ClearTextClickListener implements View.OnClickListener {

    public final int kind;

    public final AdvancedSearchFragment fragment;

    public ClearTextClickListener(AdvancedSearchFragment advancedSearchFragment, int kind) {
        this.kind = kind;
        this.fragment = advancedSearchFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Only kind 0 is matched explicitly; every other value, not just 1, clears the second
        // input.
        switch (this.kind) {
            case 0:
                AdvancedSearchFragment advancedSearchFragment = this.fragment;
                Intrinsics.checkNotNullParameter(advancedSearchFragment, "this$0");
                // The binding is fetched when the click happens, so the listener must not fire
                // after the fragment's view binding has been released, or checkNotNull throws.
                AdvancedSearchBinding advancedSearchBinding = advancedSearchFragment.binding;
                Intrinsics.checkNotNull(advancedSearchBinding);
                advancedSearchBinding.firstInput.getText().clear();
                return;
            default:
                AdvancedSearchFragment advancedSearchFragment2 = this.fragment;
                Intrinsics.checkNotNullParameter(advancedSearchFragment2, "this$0");
                AdvancedSearchBinding advancedSearchBinding2 = advancedSearchFragment2.binding;
                Intrinsics.checkNotNull(advancedSearchBinding2);
                advancedSearchBinding2.secondInput.getText().clear();
                return;
        }
    }
}
