/*
 * Empties fields of the refine-search form when a clear button is pressed. One class serves two
 * buttons, and the action number chosen at construction decides which. One choice empties only the
 * title text. The other empties every text field, resets both filter spinners and turns off all
 * four switches. Each click reads the fragment's current binding, so the listener holds no view
 * references of its own.
 */
package app.ui;

import android.view.View;

import databinding.RefineSearchBinding;

import kotlin.jvm.internal.Intrinsics;

public final class ClearFieldsClickListener implements View.OnClickListener {
    // 0 clears only the title field, any other value resets the whole form
    public final int action;
    public final RefineSearchFragment fragment;

    /**
     * The fragment is kept rather than its binding, because the binding is looked up again on
     * every click.
     */
    public ClearFieldsClickListener(RefineSearchFragment refineSearchFragment, int i) {
        this.action = i;
        this.fragment = refineSearchFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                RefineSearchFragment refineSearchFragment = this.fragment;
                Intrinsics.checkNotNullParameter(refineSearchFragment, "this$0");
                RefineSearchBinding refineSearchBinding = refineSearchFragment.binding;
                // checkNotNull throws a NullPointerException when the fragment's binding is null
                // at click time, so a click must only happen while the form's view exists.
                Intrinsics.checkNotNull(refineSearchBinding);
                refineSearchBinding.titleEditText.getText().clear();
                return;
            default:
                RefineSearchFragment refineSearchFragment2 = this.fragment;
                Intrinsics.checkNotNullParameter(refineSearchFragment2, "this$0");
                // The full reset empties eight text fields: author, title, ISBN, publisher, both
                // year bounds, full text and order number.
                RefineSearchBinding refineSearchBinding2 = refineSearchFragment2.binding;
                Intrinsics.checkNotNull(refineSearchBinding2);
                refineSearchBinding2.authorEditText.getText().clear();
                RefineSearchBinding refineSearchBinding3 = refineSearchFragment2.binding;
                Intrinsics.checkNotNull(refineSearchBinding3);
                refineSearchBinding3.titleEditText.getText().clear();
                RefineSearchBinding refineSearchBinding4 = refineSearchFragment2.binding;
                Intrinsics.checkNotNull(refineSearchBinding4);
                refineSearchBinding4.isbnEditText.getText().clear();
                RefineSearchBinding refineSearchBinding5 = refineSearchFragment2.binding;
                Intrinsics.checkNotNull(refineSearchBinding5);
                refineSearchBinding5.publisherEditText.getText().clear();
                RefineSearchBinding refineSearchBinding6 = refineSearchFragment2.binding;
                Intrinsics.checkNotNull(refineSearchBinding6);
                refineSearchBinding6.yearFromEditText.getText().clear();
                RefineSearchBinding refineSearchBinding7 = refineSearchFragment2.binding;
                Intrinsics.checkNotNull(refineSearchBinding7);
                refineSearchBinding7.yearToEditText.getText().clear();
                RefineSearchBinding refineSearchBinding8 = refineSearchFragment2.binding;
                Intrinsics.checkNotNull(refineSearchBinding8);
                refineSearchBinding8.fullTextEditText.getText().clear();
                RefineSearchBinding refineSearchBinding9 = refineSearchFragment2.binding;
                Intrinsics.checkNotNull(refineSearchBinding9);
                refineSearchBinding9.orderNoEditText.getText().clear();
                RefineSearchBinding refineSearchBinding10 = refineSearchFragment2.binding;
                Intrinsics.checkNotNull(refineSearchBinding10);
                // Position 0 is the first spinner entry. SearchClickListener treats seller
                // position 0 as no seller criterion, so after this reset the seller no longer
                // satisfies the check for at least one criterion.
                refineSearchBinding10.sellerSpinner.setSelection(0);
                RefineSearchBinding refineSearchBinding11 = refineSearchFragment2.binding;
                Intrinsics.checkNotNull(refineSearchBinding11);
                refineSearchBinding11.countrySpinner.setSelection(0);
                RefineSearchBinding refineSearchBinding12 = refineSearchFragment2.binding;
                Intrinsics.checkNotNull(refineSearchBinding12);
                // Turning these off matters for the same check: first edition and signed copies
                // count as search criteria there, while dust jacket and with image do not. The
                // sort spinner is left as it is by this reset.
                refineSearchBinding12.firstEditionSwitch.setChecked(false);
                RefineSearchBinding refineSearchBinding13 = refineSearchFragment2.binding;
                Intrinsics.checkNotNull(refineSearchBinding13);
                refineSearchBinding13.dustJacketSwitch.setChecked(false);
                RefineSearchBinding refineSearchBinding14 = refineSearchFragment2.binding;
                Intrinsics.checkNotNull(refineSearchBinding14);
                refineSearchBinding14.signedCopiesSwitch.setChecked(false);
                RefineSearchBinding refineSearchBinding15 = refineSearchFragment2.binding;
                Intrinsics.checkNotNull(refineSearchBinding15);
                refineSearchBinding15.withImageSwitch.setChecked(false);
                return;
        }
    }
}
