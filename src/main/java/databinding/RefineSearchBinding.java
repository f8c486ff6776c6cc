/*
 * Holds the refine-search form's thirty views as public final fields, supplied by a caller that
 * has already found them; nothing here looks anything up or validates it. The fields come in runs
 * of one widget type: the clear controls, eight AutoCompleteTextView inputs, the options
 * LinearLayout and separator, three spinners, four Material switches and four labels. getRoot
 * hands back the ScrollView that was passed first.
 */
package databinding;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.switchmaterial.SwitchMaterial;

/**
 * View binding of the form that refines a search (layout fragment_refine_search). RefineSearchFragment looks
 * the views up itself and hands them over in this order.
 */
public final class RefineSearchBinding implements ViewBinding {
    @NonNull
    public final ScrollView root;

    /**
     * Six of the seven clear controls are ImageButtons. clearSearchButton is a plain Button, so
     * the caller's lookup must yield that type for it.
     */
    @NonNull
    public final ImageButton clearAuthorButton;

    @NonNull
    public final ImageButton clearFullTextButton;

    @NonNull
    public final ImageButton clearIsbnButton;

    @NonNull
    public final ImageButton clearOrderNoButton;

    @NonNull
    public final ImageButton clearPublisherButton;

    @NonNull
    public final Button clearSearchButton;

    @NonNull
    public final ImageButton clearTitleButton;

    @NonNull
    public final Button searchButton;

    /**
     * All eight inputs, the two year fields included, share the type AutoCompleteTextView.
     */
    @NonNull
    public final AutoCompleteTextView authorEditText;

    @NonNull
    public final AutoCompleteTextView fullTextEditText;

    @NonNull
    public final AutoCompleteTextView isbnEditText;

    @NonNull
    public final AutoCompleteTextView orderNoEditText;

    @NonNull
    public final AutoCompleteTextView publisherEditText;

    @NonNull
    public final AutoCompleteTextView titleEditText;

    @NonNull
    public final AutoCompleteTextView yearFromEditText;

    @NonNull
    public final AutoCompleteTextView yearToEditText;

    @NonNull
    public final LinearLayout searchOptionsLayout;

    /**
     * Typed only as View, so the caller may pass any widget; nothing here depends on its class.
     */
    @NonNull
    public final View separator2;

    /**
     * The three spinners come in the order country, seller, sort. Being of one type, they can be
     * swapped in the constructor without a compile error.
     */
    @NonNull
    public final Spinner countrySpinner;

    @NonNull
    public final Spinner sellerSpinner;

    @NonNull
    public final Spinner sortSpinner;

    /**
     * Typed as SwitchMaterial, not the platform Switch, so the caller's lookups must produce that
     * class.
     */
    @NonNull
    public final SwitchMaterial dustJacketSwitch;

    @NonNull
    public final SwitchMaterial firstEditionSwitch;

    @NonNull
    public final SwitchMaterial signedCopiesSwitch;

    @NonNull
    public final SwitchMaterial withImageSwitch;

    /**
     * The four labels are plain TextViews, given in the order country, orderNo, seller, year.
     */
    @NonNull
    public final TextView countryTextView;

    @NonNull
    public final TextView orderNoTextView;

    @NonNull
    public final TextView sellerTextView;

    @NonNull
    public final TextView yearTextView;

    /**
     * Thirty arguments are matched only by position, with long runs of one type: eight
     * AutoCompleteTextViews in a row, then three Spinners, four switches and four TextViews.
     * Swapping two within a run compiles and silently wires the wrong view. A new field must
     * therefore be inserted at the same place in the parameter list and in every caller.
     */
    public RefineSearchBinding(@NonNull ScrollView root, @NonNull ImageButton clearAuthorButton,
            @NonNull ImageButton clearFullTextButton, @NonNull ImageButton clearIsbnButton,
            @NonNull ImageButton clearOrderNoButton, @NonNull ImageButton clearPublisherButton,
            @NonNull Button clearSearchButton, @NonNull ImageButton clearTitleButton, @NonNull Button searchButton,
            @NonNull AutoCompleteTextView authorEditText, @NonNull AutoCompleteTextView fullTextEditText,
            @NonNull AutoCompleteTextView isbnEditText, @NonNull AutoCompleteTextView orderNoEditText,
            @NonNull AutoCompleteTextView publisherEditText, @NonNull AutoCompleteTextView titleEditText,
            @NonNull AutoCompleteTextView yearFromEditText, @NonNull AutoCompleteTextView yearToEditText,
            @NonNull LinearLayout searchOptionsLayout, @NonNull View separator2, @NonNull Spinner countrySpinner,
            @NonNull Spinner sellerSpinner, @NonNull Spinner sortSpinner, @NonNull SwitchMaterial dustJacketSwitch,
            @NonNull SwitchMaterial firstEditionSwitch, @NonNull SwitchMaterial signedCopiesSwitch,
            @NonNull SwitchMaterial withImageSwitch, @NonNull TextView countryTextView,
            @NonNull TextView orderNoTextView, @NonNull TextView sellerTextView, @NonNull TextView yearTextView) {
        this.root = root;
        this.clearAuthorButton = clearAuthorButton;
        this.clearFullTextButton = clearFullTextButton;
        this.clearIsbnButton = clearIsbnButton;
        this.clearOrderNoButton = clearOrderNoButton;
        this.clearPublisherButton = clearPublisherButton;
        this.clearSearchButton = clearSearchButton;
        this.clearTitleButton = clearTitleButton;
        this.searchButton = searchButton;
        this.authorEditText = authorEditText;
        this.fullTextEditText = fullTextEditText;
        this.isbnEditText = isbnEditText;
        this.orderNoEditText = orderNoEditText;
        this.publisherEditText = publisherEditText;
        this.titleEditText = titleEditText;
        this.yearFromEditText = yearFromEditText;
        this.yearToEditText = yearToEditText;
        this.searchOptionsLayout = searchOptionsLayout;
        this.separator2 = separator2;
        this.countrySpinner = countrySpinner;
        this.sellerSpinner = sellerSpinner;
        this.sortSpinner = sortSpinner;
        this.dustJacketSwitch = dustJacketSwitch;
        this.firstEditionSwitch = firstEditionSwitch;
        this.signedCopiesSwitch = signedCopiesSwitch;
        this.withImageSwitch = withImageSwitch;
        this.countryTextView = countryTextView;
        this.orderNoTextView = orderNoTextView;
        this.sellerTextView = sellerTextView;
        this.yearTextView = yearTextView;
    }

    /**
     * Returns the ScrollView passed as the first argument.
     */
    @Override
    @NonNull
    public ScrollView getRoot() {
        return root;
    }
}
