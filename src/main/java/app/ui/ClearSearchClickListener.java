/*
 * One click listener class serves two buttons of AdvancedSearchFragment, and the kind passed at
 * construction picks the action: kind 0 clears the third input field, and any other kind runs the
 * fragment's search.
 */
package app.ui;

import android.view.View;

import app.databinding.AdvancedSearchBinding;

import de.lordenor.buchfreund.AdvancedSearchFragment;

import kotlin.jvm.internal.Intrinsics;

public final class ClearSearchClickListener implements View.OnClickListener {

    public final int kind;

    public final AdvancedSearchFragment fragment;

    public ClearSearchClickListener(AdvancedSearchFragment advancedSearchFragment, int kind) {
        this.kind = kind;
        this.fragment = advancedSearchFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Every kind other than 0 falls to the default branch, so passing 1, 2 or 7 behaves the
        // same.
        switch (this.kind) {
            case 0:
                AdvancedSearchFragment advancedSearchFragment = this.fragment;
                Intrinsics.checkNotNullParameter(advancedSearchFragment, "this$0");
                AdvancedSearchBinding advancedSearchBinding = advancedSearchFragment.binding;
                // The binding is read at click time, so a click arriving after the binding is gone
                // makes this check throw.
                Intrinsics.checkNotNull(advancedSearchBinding);
                advancedSearchBinding.thirdInput.getText().clear();
                return;
            default:
                AdvancedSearchFragment advancedSearchFragment2 = this.fragment;
                Intrinsics.checkNotNullParameter(advancedSearchFragment2, "this$0");
                advancedSearchFragment2.performSearch();
                return;
        }
    }
}
