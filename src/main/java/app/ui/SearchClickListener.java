/*
 * One class serves two buttons of the refine-search form, selected by the action number given at
 * construction. The search branch reads, at click time, the fragment's binding, its seller and
 * country option lists, its data source and its listener. ClearFieldsClickListener resets the same
 * fields that this branch reads, and a full reset leaves the form failing the criterion check
 * here.
 */
package app.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import de.lordenor.buchfreund.R;
import de.lordenor.buchfreund.model.Search;
import de.lordenor.buchfreund.model.Sort;

import java.util.ArrayList;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import databinding.RefineSearchBinding;

/**
 * Runs the refine-search form. It builds a Search from every field, stores it in the search
 * history, hands it to the fragment's listener and finally dismisses the fragment.
 */
public final class SearchClickListener implements View.OnClickListener {
    // 0 clears the author field, any other value runs the search
    public final int action;
    public final RefineSearchFragment fragment;

    public SearchClickListener(RefineSearchFragment refineSearchFragment, int action) {
        this.action = action;
        this.fragment = refineSearchFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                RefineSearchFragment refineSearchFragment = this.fragment;
                Intrinsics.checkNotNullParameter(refineSearchFragment, "this$0");
                RefineSearchBinding refineSearchBinding = refineSearchFragment.binding;
                // A null binding at click time makes checkNotNull throw a NullPointerException,
                // here and at every binding read below.
                Intrinsics.checkNotNull(refineSearchBinding);
                refineSearchBinding.authorEditText.getText().clear();
                return;
            default:
                RefineSearchFragment refineSearchFragment2 = this.fragment;
                Intrinsics.checkNotNullParameter(refineSearchFragment2, "this$0");
                RefineSearchBinding refineSearchBinding2 = refineSearchFragment2.binding;
                // Nine inputs count as a criterion: author, title, ISBN, full text, publisher and
                // order number when non-empty, a seller other than position 0, and the first
                // edition or signed copies switch. Year bounds, country, dust jacket, with image
                // and sort do not count. For example, a form with only yearFrom filled in still
                // shows the toast.
                Intrinsics.checkNotNull(refineSearchBinding2);
                // at least one criterion must be given before searching
                if (TextUtils.isEmpty(refineSearchBinding2.authorEditText.getText())) {
                    RefineSearchBinding refineSearchBinding3 = refineSearchFragment2.binding;
                    Intrinsics.checkNotNull(refineSearchBinding3);
                    if (TextUtils.isEmpty(refineSearchBinding3.titleEditText.getText())) {
                        RefineSearchBinding refineSearchBinding4 = refineSearchFragment2.binding;
                        Intrinsics.checkNotNull(refineSearchBinding4);
                        // TextUtils.isEmpty does not trim, so a field holding only a space counts
                        // as filled. The seller search in MultiActionClickListener2 trims before
                        // its check.
                        if (TextUtils.isEmpty(refineSearchBinding4.isbnEditText.getText())) {
                            RefineSearchBinding refineSearchBinding5 = refineSearchFragment2.binding;
                            Intrinsics.checkNotNull(refineSearchBinding5);
                            if (TextUtils.isEmpty(refineSearchBinding5.fullTextEditText.getText())) {
                                RefineSearchBinding refineSearchBinding6 = refineSearchFragment2.binding;
                                Intrinsics.checkNotNull(refineSearchBinding6);
                                if (TextUtils.isEmpty(refineSearchBinding6.publisherEditText.getText())) {
                                    RefineSearchBinding refineSearchBinding7 = refineSearchFragment2.binding;
                                    Intrinsics.checkNotNull(refineSearchBinding7);
                                    if (TextUtils.isEmpty(refineSearchBinding7.orderNoEditText.getText())) {
                                        RefineSearchBinding refineSearchBinding8 = refineSearchFragment2.binding;
                                        Intrinsics.checkNotNull(refineSearchBinding8);
                                        // Seller position 0 is treated as no seller chosen;
                                        // ClearFieldsClickListener resets the spinner to that
                                        // position.
                                        if (refineSearchBinding8.sellerSpinner.getSelectedItemPosition() == 0) {
                                            RefineSearchBinding refineSearchBinding9 = refineSearchFragment2.binding;
                                            Intrinsics.checkNotNull(refineSearchBinding9);
                                            if (!refineSearchBinding9.firstEditionSwitch.isChecked()) {
                                                RefineSearchBinding refineSearchBinding10 = refineSearchFragment2.binding;
                                                Intrinsics.checkNotNull(refineSearchBinding10);
                                                if (!refineSearchBinding10.signedCopiesSwitch.isChecked()) {
                                                    // On refusal nothing else happens: no history entry
                                                    // is written, the listener is not called and the
                                                    // fragment stays open.
                                                    Toast.makeText(refineSearchFragment2.getContext(), R.string.enter_search_criterion, Toast.LENGTH_LONG).show();
                                                    return;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                RefineSearchBinding refineSearchBinding11 = refineSearchFragment2.binding;
                Intrinsics.checkNotNull(refineSearchBinding11);
                // Texts are taken as typed; empty fields give empty strings rather than null.
                String fullText = refineSearchBinding11.fullTextEditText.getText().toString();
                RefineSearchBinding refineSearchBinding12 = refineSearchFragment2.binding;
                Intrinsics.checkNotNull(refineSearchBinding12);
                String title = refineSearchBinding12.titleEditText.getText().toString();
                RefineSearchBinding refineSearchBinding13 = refineSearchFragment2.binding;
                Intrinsics.checkNotNull(refineSearchBinding13);
                String author = refineSearchBinding13.authorEditText.getText().toString();
                RefineSearchBinding refineSearchBinding14 = refineSearchFragment2.binding;
                Intrinsics.checkNotNull(refineSearchBinding14);
                String isbn = refineSearchBinding14.isbnEditText.getText().toString();
                RefineSearchBinding refineSearchBinding15 = refineSearchFragment2.binding;
                Intrinsics.checkNotNull(refineSearchBinding15);
                String publisher = refineSearchBinding15.publisherEditText.getText().toString();
                RefineSearchBinding refineSearchBinding16 = refineSearchFragment2.binding;
                Intrinsics.checkNotNull(refineSearchBinding16);
                // The year bounds stay strings and are not parsed here, so whatever was typed
                // reaches the Search as it is.
                String yearFrom = refineSearchBinding16.yearFromEditText.getText().toString();
                RefineSearchBinding refineSearchBinding17 = refineSearchFragment2.binding;
                Intrinsics.checkNotNull(refineSearchBinding17);
                String yearTo = refineSearchBinding17.yearToEditText.getText().toString();
                RefineSearchBinding refineSearchBinding18 = refineSearchFragment2.binding;
                Intrinsics.checkNotNull(refineSearchBinding18);
                String orderNo = refineSearchBinding18.orderNoEditText.getText().toString();
                ArrayList<Pair<String, String>> arrayList = refineSearchFragment2.getSellerOptions();
                RefineSearchBinding refineSearchBinding19 = refineSearchFragment2.binding;
                Intrinsics.checkNotNull(refineSearchBinding19);
                // The seller id comes from the first component of the option pair at the spinner's
                // position. toIntOrNull yields null for text that is not an integer: "42" gives
                // 42, "abc" gives null. The spinner must have a selection, since position -1 would
                // make get throw.
                Integer seller = StringsKt.toIntOrNull(arrayList.get(refineSearchBinding19.sellerSpinner.getSelectedItemPosition()).getFirst());
                ArrayList<Pair<String, String>> arrayList2 = refineSearchFragment2.getCountryOptions();
                RefineSearchBinding refineSearchBinding20 = refineSearchFragment2.binding;
                Intrinsics.checkNotNull(refineSearchBinding20);
                // The country id is read from the second component of its pair, not the first as
                // for the seller.
                Integer country = StringsKt.toIntOrNull(arrayList2.get(refineSearchBinding20.countrySpinner.getSelectedItemPosition()).getSecond());
                RefineSearchBinding refineSearchBinding21 = refineSearchFragment2.binding;
                Intrinsics.checkNotNull(refineSearchBinding21);
                // The local names map to the switches in this order: first edition, dust jacket,
                // signed copies, with image. The Search constructor takes them in the same order.
                boolean mainFilterChecked = refineSearchBinding21.firstEditionSwitch.isChecked();
                RefineSearchBinding refineSearchBinding22 = refineSearchFragment2.binding;
                Intrinsics.checkNotNull(refineSearchBinding22);
                boolean mainOptionChecked = refineSearchBinding22.dustJacketSwitch.isChecked();
                RefineSearchBinding refineSearchBinding23 = refineSearchFragment2.binding;
                Intrinsics.checkNotNull(refineSearchBinding23);
                boolean sideFilterChecked = refineSearchBinding23.signedCopiesSwitch.isChecked();
                RefineSearchBinding refineSearchBinding24 = refineSearchFragment2.binding;
                Intrinsics.checkNotNull(refineSearchBinding24);
                boolean sideOptionChecked = refineSearchBinding24.withImageSwitch.isChecked();
                RefineSearchBinding refineSearchBinding25 = refineSearchFragment2.binding;
                Intrinsics.checkNotNull(refineSearchBinding25);
                // The sort spinner's position goes into Sort together with the fixed value 10, and
                // the page argument is always 1.
                int selectedItemPosition = refineSearchBinding25.sortSpinner.getSelectedItemPosition();
                // The constructor order is page, fullText, title, isbn, asin, author, so author
                // comes after isbn here, unlike the reading order above. asin and category stay
                // null.
                Search search = new Search(1, fullText, title, isbn, null, author, publisher, yearFrom, yearTo, orderNo, null, seller, country, Boolean.valueOf(mainFilterChecked), Boolean.valueOf(mainOptionChecked), Boolean.valueOf(sideFilterChecked), Boolean.valueOf(sideOptionChecked), new Sort(selectedItemPosition, 10));
                // The history is written before the listener runs, so it holds the search even if
                // onSearch throws.
                SearchFragment.SearchHistoryStore searchCompanion = SearchFragment.Companion.getHistoryStore();
                Context context = refineSearchFragment2.requireContext();
                Intrinsics.checkNotNullExpressionValue(context, "requireContext()");
                Integer dataSource = refineSearchFragment2.dataSource;
                // A null dataSource is saved as 1.
                searchCompanion.saveSearchHistory(context, search, dataSource != null ? dataSource.intValue() : 1);
                RefineSearchFragment.OnSearchListener onSearchListener = refineSearchFragment2.listener;
                // With no listener set, the search is only stored and the fragment still closes.
                if (onSearchListener != null) {
                    onSearchListener.onSearch(search);
                }
                refineSearchFragment2.dismiss();
                return;
        }
    }
}
