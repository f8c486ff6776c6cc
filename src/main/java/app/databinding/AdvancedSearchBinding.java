/*
 * Inflates layout fragment_advanced_search and holds the thirteen views of its search form.
 * inflate creates the views and may attach them to parent. bind looks up every view by id before
 * the private constructor runs, so a binding exists only when all of them are found.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.lordenor.buchfreund.R;

/**
 * View binding of the search tab's query form (layout fragment_advanced_search): author, title, ISBN (with a
 * barcode scan), full text and publisher, each with a clear button, and the choice of used or new books.
 */
public final class AdvancedSearchBinding implements ViewBinding {
    @NonNull
    public final ScrollView root;

    /** Used books (data source 1) or new books (2). */
    @NonNull
    public final RadioGroup radioGroup;

    /** The author. */
    @NonNull
    public final EditText firstInput;

    @NonNull
    public final ImageButton buttonClearAuthor;

    /** The title. */
    @NonNull
    public final EditText secondInput;

    @NonNull
    public final ImageButton buttonClearTitle;

    /** The ISBN, also filled by a barcode scan. */
    @NonNull
    public final EditText thirdInput;

    @NonNull
    public final ImageButton buttonClearIsbn;

    @NonNull
    public final ImageButton buttonScan;

    /** The full text. */
    @NonNull
    public final EditText editTextSearch;

    @NonNull
    public final ImageButton buttonClearSearch;

    /** The publisher. */
    @NonNull
    public final EditText searchInput;

    @NonNull
    public final ImageButton buttonClearPublisher;

    @NonNull
    public final Button buttonSearch;

    /**
     * Parameters come in the order bind passes the views. Five share EditText and six share
     * ImageButton, so swapping two of the same type still compiles but binds the wrong view.
     */
    private AdvancedSearchBinding(@NonNull ScrollView root, @NonNull RadioGroup radioGroup,
            @NonNull EditText firstInput, @NonNull ImageButton buttonClearAuthor, @NonNull EditText secondInput,
            @NonNull ImageButton buttonClearTitle, @NonNull EditText thirdInput,
            @NonNull ImageButton buttonClearIsbn, @NonNull ImageButton buttonScan, @NonNull EditText editTextSearch,
            @NonNull ImageButton buttonClearSearch, @NonNull EditText searchInput,
            @NonNull ImageButton buttonClearPublisher, @NonNull Button buttonSearch) {
        this.root = root;
        this.radioGroup = radioGroup;
        this.firstInput = firstInput;
        this.buttonClearAuthor = buttonClearAuthor;
        this.secondInput = secondInput;
        this.buttonClearTitle = buttonClearTitle;
        this.thirdInput = thirdInput;
        this.buttonClearIsbn = buttonClearIsbn;
        this.buttonScan = buttonScan;
        this.editTextSearch = editTextSearch;
        this.buttonClearSearch = buttonClearSearch;
        this.searchInput = searchInput;
        this.buttonClearPublisher = buttonClearPublisher;
        this.buttonSearch = buttonSearch;
    }

    /**
     * Narrows ViewBinding's View return type to ScrollView, so callers get the scroll container
     * without a cast.
     */
    @Override
    @NonNull
    public ScrollView getRoot() {
        return root;
    }

    @NonNull
    public static AdvancedSearchBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflated against parent but not attached, so the root gets parent's layout parameters
        // and the ScrollView itself is returned.
        View view = inflater.inflate(R.layout.fragment_advanced_search, parent, false);
        // A true attachToParent needs a non-null parent; with null, addView throws
        // NullPointerException.
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    /** Looks up the views of layout fragment_advanced_search; a missing one is reported by its id name. */
    @NonNull
    private static AdvancedSearchBinding bind(@NonNull View view) {
        // Ids follow the constructor order: R.id.first_input feeds firstInput, and
        // R.id.search_input feeds searchInput. The first id not found throws before any binding
        // exists.
        return new AdvancedSearchBinding((ScrollView) view, require(view, R.id.radioGroup),
                require(view, R.id.first_input), require(view, R.id.button_clear_author),
                require(view, R.id.second_input), require(view, R.id.button_clear_title),
                require(view, R.id.third_input), require(view, R.id.button_clear_isbn),
                require(view, R.id.button_scan), require(view, R.id.editText_search),
                require(view, R.id.button_clear_search), require(view, R.id.search_input),
                require(view, R.id.button_clear_publisher), require(view, R.id.button_search));
    }

    @NonNull
    private static <T extends View> T require(@NonNull View view, int id) {
        // findChildViewById searches below the root. T is inferred from the receiving constructor
        // parameter, so a view of another class throws ClassCastException in bind.
        T child = ViewBindings.findChildViewById(view, id);
        if (child == null) {
            // The message names the missing view by its resource name, e.g. one ending in
            // "id/button_search", not by its number.
            throw new NullPointerException("Missing required view with ID: "
                    + view.getResources().getResourceName(id));
        }
        return child;
    }
}
