package app.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import de.lordenor.buchfreund.R;
import de.lordenor.buchfreund.model.Search;
import de.lordenor.buchfreund.model.Sort;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;
import app.databinding.RefineSearchBinding;

/**
 * Runs the refine-search form. It builds a Search from every field, stores it in the search
 * history, hands it to the fragment's listener and finally calls k() on the fragment.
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
                int i = RefineSearchFragment.$r8$clinit;
                Intrinsics.checkNotNullParameter(refineSearchFragment, "this$0");
                RefineSearchBinding refineSearchBinding = refineSearchFragment.binding;
                Intrinsics.checkNotNull(refineSearchBinding);
                refineSearchBinding.editTextAuthor.getText().clear();
                return;
            default:
                RefineSearchFragment refineSearchFragment2 = this.fragment;
                int i2 = RefineSearchFragment.$r8$clinit;
                Intrinsics.checkNotNullParameter(refineSearchFragment2, "this$0");
                RefineSearchBinding refineSearchBinding2 = refineSearchFragment2.binding;
                Intrinsics.checkNotNull(refineSearchBinding2);
                // at least one criterion must be given before searching
                if (TextUtils.isEmpty(refineSearchBinding2.editTextAuthor.getText())) {
                    RefineSearchBinding refineSearchBinding3 = refineSearchFragment2.binding;
                    Intrinsics.checkNotNull(refineSearchBinding3);
                    if (TextUtils.isEmpty(refineSearchBinding3.editTextTitle.getText())) {
                        RefineSearchBinding refineSearchBinding4 = refineSearchFragment2.binding;
                        Intrinsics.checkNotNull(refineSearchBinding4);
                        if (TextUtils.isEmpty(refineSearchBinding4.editTextIsbn.getText())) {
                            RefineSearchBinding refineSearchBinding5 = refineSearchFragment2.binding;
                            Intrinsics.checkNotNull(refineSearchBinding5);
                            if (TextUtils.isEmpty(refineSearchBinding5.editTextFullText.getText())) {
                                RefineSearchBinding refineSearchBinding6 = refineSearchFragment2.binding;
                                Intrinsics.checkNotNull(refineSearchBinding6);
                                if (TextUtils.isEmpty(refineSearchBinding6.editTextPublisher.getText())) {
                                    RefineSearchBinding refineSearchBinding7 = refineSearchFragment2.binding;
                                    Intrinsics.checkNotNull(refineSearchBinding7);
                                    if (TextUtils.isEmpty(refineSearchBinding7.editTextOrderNo.getText())) {
                                        RefineSearchBinding refineSearchBinding8 = refineSearchFragment2.binding;
                                        Intrinsics.checkNotNull(refineSearchBinding8);
                                        if (refineSearchBinding8.spinnerSeller.getSelectedItemPosition() == 0) {
                                            RefineSearchBinding refineSearchBinding9 = refineSearchFragment2.binding;
                                            Intrinsics.checkNotNull(refineSearchBinding9);
                                            if (!refineSearchBinding9.checkBoxMainFilter.isChecked()) {
                                                RefineSearchBinding refineSearchBinding10 = refineSearchFragment2.binding;
                                                Intrinsics.checkNotNull(refineSearchBinding10);
                                                if (!refineSearchBinding10.checkBoxSideFilter.isChecked()) {
                                                    // On refusal nothing else happens: no history entry
                                                    // is written, the listener is not called and k()
                                                    // does not run.
                                                    Toast.makeText(refineSearchFragment2.getContext(), R.string.enter_search_criterion, 1).show();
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
                String fullText = androidx.fragment.app.o0_2.c(refineSearchBinding11.editTextFullText, "binding.editTextFullText.text");
                RefineSearchBinding refineSearchBinding12 = refineSearchFragment2.binding;
                Intrinsics.checkNotNull(refineSearchBinding12);
                String title = androidx.fragment.app.o0_2.c(refineSearchBinding12.editTextTitle, "binding.editTextTitle.text");
                RefineSearchBinding refineSearchBinding13 = refineSearchFragment2.binding;
                Intrinsics.checkNotNull(refineSearchBinding13);
                String author = androidx.fragment.app.o0_2.c(refineSearchBinding13.editTextAuthor, "binding.editTextAuthor.text");
                RefineSearchBinding refineSearchBinding14 = refineSearchFragment2.binding;
                Intrinsics.checkNotNull(refineSearchBinding14);
                String isbn = androidx.fragment.app.o0_2.c(refineSearchBinding14.editTextIsbn, "binding.editTextIsbn.text");
                RefineSearchBinding refineSearchBinding15 = refineSearchFragment2.binding;
                Intrinsics.checkNotNull(refineSearchBinding15);
                String publisher = androidx.fragment.app.o0_2.c(refineSearchBinding15.editTextPublisher, "binding.editTextPublisher.text");
                RefineSearchBinding refineSearchBinding16 = refineSearchFragment2.binding;
                Intrinsics.checkNotNull(refineSearchBinding16);
                String yearFrom = androidx.fragment.app.o0_2.c(refineSearchBinding16.editTextYearFrom, "binding.editTextYearFrom.text");
                RefineSearchBinding refineSearchBinding17 = refineSearchFragment2.binding;
                Intrinsics.checkNotNull(refineSearchBinding17);
                String yearTo = androidx.fragment.app.o0_2.c(refineSearchBinding17.editTextYearTo, "binding.editTextYearTo.text");
                RefineSearchBinding refineSearchBinding18 = refineSearchFragment2.binding;
                Intrinsics.checkNotNull(refineSearchBinding18);
                String orderNo = androidx.fragment.app.o0_2.c(refineSearchBinding18.editTextOrderNo, "binding.editTextOrderNo.text");
                // The spinner position is used directly as an index into sellerOptions. The list
                // must match the spinner's entries in order and length; otherwise the wrong seller
                // is sent or the lookup throws IndexOutOfBoundsException.
                ArrayList<b8.b_2<String, String>> arrayList = refineSearchFragment2.sellerOptions;
                RefineSearchBinding refineSearchBinding19 = refineSearchFragment2.binding;
                Intrinsics.checkNotNull(refineSearchBinding19);
                Integer seller = s8.f_2.s(arrayList.get(refineSearchBinding19.spinnerSeller.getSelectedItemPosition()).n);
                // The same index rule applies to countryOptions and the country spinner.
                ArrayList<b8.b_2<String, String>> arrayList2 = refineSearchFragment2.countryOptions;
                RefineSearchBinding refineSearchBinding20 = refineSearchFragment2.binding;
                Intrinsics.checkNotNull(refineSearchBinding20);
                Integer country = s8.f_2.s(arrayList2.get(refineSearchBinding20.spinnerCountry.getSelectedItemPosition()).o);
                RefineSearchBinding refineSearchBinding21 = refineSearchFragment2.binding;
                Intrinsics.checkNotNull(refineSearchBinding21);
                boolean mainFilterChecked = refineSearchBinding21.checkBoxMainFilter.isChecked();
                RefineSearchBinding refineSearchBinding22 = refineSearchFragment2.binding;
                Intrinsics.checkNotNull(refineSearchBinding22);
                boolean mainOptionChecked = refineSearchBinding22.checkBoxMainOption.isChecked();
                RefineSearchBinding refineSearchBinding23 = refineSearchFragment2.binding;
                Intrinsics.checkNotNull(refineSearchBinding23);
                boolean sideFilterChecked = refineSearchBinding23.checkBoxSideFilter.isChecked();
                RefineSearchBinding refineSearchBinding24 = refineSearchFragment2.binding;
                Intrinsics.checkNotNull(refineSearchBinding24);
                boolean sideOptionChecked = refineSearchBinding24.checkBoxSideOption.isChecked();
                RefineSearchBinding refineSearchBinding25 = refineSearchFragment2.binding;
                Intrinsics.checkNotNull(refineSearchBinding25);
                // The sort is sent as the raw spinner position, so reordering the sort spinner's
                // entries changes which sort is requested.
                int selectedItemPosition = refineSearchBinding25.spinnerSort.getSelectedItemPosition();
                // The constructor order is fullText, title, isbn, author, so author comes after
                // isbn here, unlike the reading order above. The ninth slot is always null.
                Search search = new Search(fullText, title, isbn, author, publisher, yearFrom, yearTo, orderNo, null, seller, country, Boolean.valueOf(mainFilterChecked), Boolean.valueOf(mainOptionChecked), Boolean.valueOf(sideFilterChecked), Boolean.valueOf(sideOptionChecked), new Sort(selectedItemPosition), 1041);
                SearchFragment.Companion searchCompanion = SearchFragment.companion;
                Context context = refineSearchFragment2.requireContext();
                Intrinsics.checkNotNullExpressionValue(context, "requireContext()");
                // A fragment without a dataSource saves the history entry under source 1.
                Integer dataSource = refineSearchFragment2.dataSource;
                // History is written before the listener is told, so the search is recorded even
                // when no listener is attached.
                searchCompanion.saveSearchHistory(context, search, dataSource != null ? dataSource.intValue() : 1);
                RefineSearchFragment.OnSearchListener onSearchListener = refineSearchFragment2.listener;
                // With no listener set, the search is only stored and k() still runs.
                if (onSearchListener != null) {
                    onSearchListener.onSearch(search);
                }
                refineSearchFragment2.k();
                return;
        }
    }
}
