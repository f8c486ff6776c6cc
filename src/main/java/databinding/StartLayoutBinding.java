/*
 * Holds the start page's ScrollView root and thirty-one views as public final fields, taken from a
 * caller that has already found them; nothing here searches the layout or checks for missing
 * views. Three numbered slots share an index across sellerHeader, sellerList and sellerTitle. The
 * last-searched and last-seen sections each pair a ConstraintLayout with a RecyclerView and a
 * clear Button. getRoot returns the ScrollView passed first.
 */
package databinding;

import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

/**
 * View binding of the start page (layout fragment_start_layout). StartLayoutFragment looks the views up
 * itself and hands them over in this order.
 */
public final class StartLayoutBinding implements ViewBinding {
    @NonNull
    public final ScrollView root;

    /**
     * The four per-field clear controls are ImageButtons, while the two history clear controls and
     * buttonSearch are plain Buttons. The caller's lookups must yield exactly these types.
     */
    @NonNull
    public final ImageButton buttonClearAuthor;

    @NonNull
    public final ImageButton buttonClearFulltext;

    @NonNull
    public final ImageButton buttonClearIsbn;

    @NonNull
    public final Button buttonClearLastSearched;

    @NonNull
    public final Button buttonClearLastSeen;

    @NonNull
    public final ImageButton buttonClearTitle;

    @NonNull
    public final Button buttonSearch;

    @NonNull
    public final ImageButton imageButtonAccount;

    @NonNull
    public final ImageButton imageButtonBarcode;

    @NonNull
    public final ImageButton imageButtonInfo;

    /** imageButton_seller1, opens the first favourite seller. */
    @NonNull
    public final ImageButton sellerHeader1;

    /**
     * Second slot. Index n of sellerHeader, sellerList and sellerTitle belongs together, as slot 1
     * shows.
     */
    @NonNull
    public final ImageButton sellerHeader2;

    /**
     * Third slot, paired with sellerList3 and sellerTitle3.
     */
    @NonNull
    public final ImageButton sellerHeader3;

    @NonNull
    public final ImageButton imageButtonSellerMenu;

    @NonNull
    public final ConstraintLayout layoutLastSearched;

    @NonNull
    public final ConstraintLayout layoutLastSeen;

    /** radioGroup_data_source: used books (data source 1) or new books (2). */
    @NonNull
    public final RadioGroup radioGroup;

    /** recyclerView_seller1, the first favourite seller's books. */
    @NonNull
    public final RecyclerView sellerList1;

    /**
     * Second slot's list, paired with sellerHeader2 and sellerTitle2.
     */
    @NonNull
    public final RecyclerView sellerList2;

    /**
     * Third slot's list, paired with sellerHeader3 and sellerTitle3.
     */
    @NonNull
    public final RecyclerView sellerList3;

    @NonNull
    public final RecyclerView recyclerviewLastSearched;

    @NonNull
    public final RecyclerView recyclerviewLastSeen;

    /**
     * Four search inputs are AutoCompleteTextViews: author, full text, ISBN and title.
     * textViewBadge, textViewWelcome and the three seller titles are plain TextViews despite the
     * shared textView prefix.
     */
    @NonNull
    public final AutoCompleteTextView textViewAuthor;

    @NonNull
    public final TextView textViewBadge;

    @NonNull
    public final AutoCompleteTextView textViewFulltext;

    @NonNull
    public final AutoCompleteTextView textViewIsbn;

    /** textView_seller1, the first favourite seller's name. */
    @NonNull
    public final TextView sellerTitle1;

    /**
     * Second slot's title, paired with sellerHeader2 and sellerList2.
     */
    @NonNull
    public final TextView sellerTitle2;

    /**
     * Third slot's title, paired with sellerHeader3 and sellerList3.
     */
    @NonNull
    public final TextView sellerTitle3;

    @NonNull
    public final AutoCompleteTextView textViewTitle;

    @NonNull
    public final TextView textViewWelcome;

    /**
     * Thirty-two arguments are matched only by position, with runs of one type: seven ImageButtons
     * from imageButtonAccount to imageButtonSellerMenu, and five RecyclerViews in a row. Swapping
     * two within a run compiles and silently wires the wrong view. A new field therefore needs the
     * same position here and in the caller.
     */
    public StartLayoutBinding(@NonNull ScrollView root, @NonNull ImageButton buttonClearAuthor,
            @NonNull ImageButton buttonClearFulltext, @NonNull ImageButton buttonClearIsbn,
            @NonNull Button buttonClearLastSearched, @NonNull Button buttonClearLastSeen,
            @NonNull ImageButton buttonClearTitle, @NonNull Button buttonSearch,
            @NonNull ImageButton imageButtonAccount, @NonNull ImageButton imageButtonBarcode,
            @NonNull ImageButton imageButtonInfo, @NonNull ImageButton sellerHeader1,
            @NonNull ImageButton sellerHeader2, @NonNull ImageButton sellerHeader3,
            @NonNull ImageButton imageButtonSellerMenu, @NonNull ConstraintLayout layoutLastSearched,
            @NonNull ConstraintLayout layoutLastSeen, @NonNull RadioGroup radioGroup,
            @NonNull RecyclerView sellerList1, @NonNull RecyclerView sellerList2, @NonNull RecyclerView sellerList3,
            @NonNull RecyclerView recyclerviewLastSearched, @NonNull RecyclerView recyclerviewLastSeen,
            @NonNull AutoCompleteTextView textViewAuthor, @NonNull TextView textViewBadge,
            @NonNull AutoCompleteTextView textViewFulltext, @NonNull AutoCompleteTextView textViewIsbn,
            @NonNull TextView sellerTitle1, @NonNull TextView sellerTitle2, @NonNull TextView sellerTitle3,
            @NonNull AutoCompleteTextView textViewTitle, @NonNull TextView textViewWelcome) {
        this.root = root;
        this.buttonClearAuthor = buttonClearAuthor;
        this.buttonClearFulltext = buttonClearFulltext;
        this.buttonClearIsbn = buttonClearIsbn;
        this.buttonClearLastSearched = buttonClearLastSearched;
        this.buttonClearLastSeen = buttonClearLastSeen;
        this.buttonClearTitle = buttonClearTitle;
        this.buttonSearch = buttonSearch;
        this.imageButtonAccount = imageButtonAccount;
        this.imageButtonBarcode = imageButtonBarcode;
        this.imageButtonInfo = imageButtonInfo;
        this.sellerHeader1 = sellerHeader1;
        this.sellerHeader2 = sellerHeader2;
        this.sellerHeader3 = sellerHeader3;
        this.imageButtonSellerMenu = imageButtonSellerMenu;
        this.layoutLastSearched = layoutLastSearched;
        this.layoutLastSeen = layoutLastSeen;
        this.radioGroup = radioGroup;
        this.sellerList1 = sellerList1;
        this.sellerList2 = sellerList2;
        this.sellerList3 = sellerList3;
        this.recyclerviewLastSearched = recyclerviewLastSearched;
        this.recyclerviewLastSeen = recyclerviewLastSeen;
        this.textViewAuthor = textViewAuthor;
        this.textViewBadge = textViewBadge;
        this.textViewFulltext = textViewFulltext;
        this.textViewIsbn = textViewIsbn;
        this.sellerTitle1 = sellerTitle1;
        this.sellerTitle2 = sellerTitle2;
        this.sellerTitle3 = sellerTitle3;
        this.textViewTitle = textViewTitle;
        this.textViewWelcome = textViewWelcome;
    }

    /**
     * Returns the ScrollView passed as the first argument, narrowed from ViewBinding's View.
     */
    @Override
    @NonNull
    public ScrollView getRoot() {
        return root;
    }
}
