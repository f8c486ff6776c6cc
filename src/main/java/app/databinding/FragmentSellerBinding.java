/*
 * Inflates the seller profile layout and collects its thirty-one child views, plus the root, into
 * final fields. inflate builds the tree and calls bind, which fetches each view by id through
 * require. bind passes the views to the private constructor in the order of its parameters. Any
 * missing id, or a view of the wrong class, aborts the bind with an exception, so a returned
 * binding always has every field set.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.lordenor.buchfreund.R;

/**
 * View binding of a seller's profile page (layout fragment_seller): name, address, the seller's favourite
 * books, categories, a search in the seller's stock, and the seller's texts and terms.
 */
public final class FragmentSellerBinding implements ViewBinding {
    @NonNull
    public final ScrollView root;

    /**
     * textViewName1 and textViewName2 are separate TextViews, bound to textView_name1 and
     * textView_name2 in that order.
     */
    @NonNull
    public final TextView textViewName1;

    @NonNull
    public final TextView textViewName2;

    /**
     * imageViewPaypal and imageViewOrderControl are neighbouring ImageViews; bind passes
     * imageView_paypal before imageView_order_control, and a swap would still compile.
     */
    @NonNull
    public final ImageView imageViewPaypal;

    @NonNull
    public final ImageView imageViewOrderControl;

    @NonNull
    public final TextView textViewAddress;

    /**
     * Each title view here and in the legal sections below is a separate TextView from the text it
     * heads, so the two can be set or hidden independently.
     */
    @NonNull
    public final TextView textViewTaxIdTitle;

    @NonNull
    public final TextView textViewTaxId;

    @NonNull
    public final TextView textViewAboutUsTitle;

    @NonNull
    public final TextView textViewAboutUs;

    @NonNull
    public final TextView textViewContact;

    /**
     * The three shipping text views are adjacent TextView parameters: time, target, conditions.
     */
    @NonNull
    public final TextView textViewShippingTime;

    @NonNull
    public final TextView textViewShippingTarget;

    @NonNull
    public final TextView textViewShippingConditions;

    @NonNull
    public final TextView textViewOfferedPaymentMethods;

    @NonNull
    public final TextView textViewOrderProblem;

    /** Title of the favourite books, shown once they are loaded. */
    @NonNull
    public final TextView titleView;

    /** The seller's favourite books, shown once they are loaded. */
    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final Button buttonAllBooks;

    @NonNull
    public final TextView textViewCategories;

    /** Shows all categories or only the first eight. */
    @NonNull
    public final Button buttonToggleCategories;

    /**
     * The four search inputs are all EditTexts, in the order title, author, ISBN, full text. bind
     * passes editText_title, editText_author, editText_isbn and editText_full_text in that same
     * order, and a mismatch would still compile.
     */
    @NonNull
    public final EditText editTextTitle;

    @NonNull
    public final EditText editTextAuthor;

    @NonNull
    public final EditText editTextIsbn;

    @NonNull
    public final EditText editTextFullText;

    @NonNull
    public final Button buttonSearch;

    /**
     * The legal sections come as title and text pairs in the order terms, withdrawal, privacy
     * policy, each title first; bind follows the same order.
     */
    @NonNull
    public final TextView textViewTermsAndConditionsTitle;

    @NonNull
    public final TextView textViewTermsAndConditions;

    @NonNull
    public final TextView textViewWithdrawalTitle;

    @NonNull
    public final TextView textViewWithdrawal;

    @NonNull
    public final TextView textViewPrivacyPolicyTitle;

    @NonNull
    public final TextView textViewPrivacyPolicy;

    /**
     * Private, so the only way to get a binding is inflate, then bind.
     */
    private FragmentSellerBinding(@NonNull ScrollView root, @NonNull TextView textViewName1,
            @NonNull TextView textViewName2, @NonNull ImageView imageViewPaypal,
            @NonNull ImageView imageViewOrderControl, @NonNull TextView textViewAddress,
            @NonNull TextView textViewTaxIdTitle, @NonNull TextView textViewTaxId,
            @NonNull TextView textViewAboutUsTitle, @NonNull TextView textViewAboutUs,
            @NonNull TextView textViewContact, @NonNull TextView textViewShippingTime,
            @NonNull TextView textViewShippingTarget, @NonNull TextView textViewShippingConditions,
            @NonNull TextView textViewOfferedPaymentMethods, @NonNull TextView textViewOrderProblem,
            @NonNull TextView titleView, @NonNull RecyclerView recyclerView, @NonNull Button buttonAllBooks,
            @NonNull TextView textViewCategories, @NonNull Button buttonToggleCategories,
            @NonNull EditText editTextTitle, @NonNull EditText editTextAuthor, @NonNull EditText editTextIsbn,
            @NonNull EditText editTextFullText, @NonNull Button buttonSearch,
            @NonNull TextView textViewTermsAndConditionsTitle, @NonNull TextView textViewTermsAndConditions,
            @NonNull TextView textViewWithdrawalTitle, @NonNull TextView textViewWithdrawal,
            @NonNull TextView textViewPrivacyPolicyTitle, @NonNull TextView textViewPrivacyPolicy) {
        this.root = root;
        this.textViewName1 = textViewName1;
        this.textViewName2 = textViewName2;
        this.imageViewPaypal = imageViewPaypal;
        this.imageViewOrderControl = imageViewOrderControl;
        this.textViewAddress = textViewAddress;
        this.textViewTaxIdTitle = textViewTaxIdTitle;
        this.textViewTaxId = textViewTaxId;
        this.textViewAboutUsTitle = textViewAboutUsTitle;
        this.textViewAboutUs = textViewAboutUs;
        this.textViewContact = textViewContact;
        this.textViewShippingTime = textViewShippingTime;
        this.textViewShippingTarget = textViewShippingTarget;
        this.textViewShippingConditions = textViewShippingConditions;
        this.textViewOfferedPaymentMethods = textViewOfferedPaymentMethods;
        this.textViewOrderProblem = textViewOrderProblem;
        this.titleView = titleView;
        this.recyclerView = recyclerView;
        this.buttonAllBooks = buttonAllBooks;
        this.textViewCategories = textViewCategories;
        this.buttonToggleCategories = buttonToggleCategories;
        this.editTextTitle = editTextTitle;
        this.editTextAuthor = editTextAuthor;
        this.editTextIsbn = editTextIsbn;
        this.editTextFullText = editTextFullText;
        this.buttonSearch = buttonSearch;
        this.textViewTermsAndConditionsTitle = textViewTermsAndConditionsTitle;
        this.textViewTermsAndConditions = textViewTermsAndConditions;
        this.textViewWithdrawalTitle = textViewWithdrawalTitle;
        this.textViewWithdrawal = textViewWithdrawal;
        this.textViewPrivacyPolicyTitle = textViewPrivacyPolicyTitle;
        this.textViewPrivacyPolicy = textViewPrivacyPolicy;
    }

    /**
     * Returns the ScrollView that bind cast from the inflated root.
     */
    @Override
    @NonNull
    public ScrollView getRoot() {
        return root;
    }

    /**
     * Inflates without attaching and adds the view to parent only when asked, so the root is
     * always the profile's ScrollView. parent may be null only when attachToParent is false,
     * because addView is called on it directly.
     */
    @NonNull
    public static FragmentSellerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View view = inflater.inflate(R.layout.fragment_seller, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    /** Looks up the views of layout fragment_seller; a missing one is reported by its id name. */
    @NonNull
    private static FragmentSellerBinding bind(@NonNull View view) {
        // The root is cast first, so a layout whose top element is not a ScrollView fails before
        // any lookup. The ids map one to one onto the constructor parameters. title_view and
        // recyclerView break the textView_ naming pattern, and renaming any id in the layout
        // breaks the build here until this reference is changed.
        return new FragmentSellerBinding((ScrollView) view, require(view, R.id.textView_name1),
                require(view, R.id.textView_name2), require(view, R.id.imageView_paypal),
                require(view, R.id.imageView_order_control), require(view, R.id.textView_address),
                require(view, R.id.textView_tax_id_title), require(view, R.id.textView_tax_id),
                require(view, R.id.textView_about_us_title), require(view, R.id.textView_about_us),
                require(view, R.id.textView_contact), require(view, R.id.textView_shipping_time),
                require(view, R.id.textView_shipping_target), require(view, R.id.textView_shipping_conditions),
                require(view, R.id.textView_offered_payment_methods), require(view, R.id.textView_order_problem),
                require(view, R.id.title_view), require(view, R.id.recyclerView),
                require(view, R.id.button_all_books), require(view, R.id.textView_categories),
                require(view, R.id.button_toggle_categories), require(view, R.id.editText_title),
                require(view, R.id.editText_author), require(view, R.id.editText_isbn),
                require(view, R.id.editText_full_text), require(view, R.id.button_search),
                require(view, R.id.textView_terms_and_conditions_title),
                require(view, R.id.textView_terms_and_conditions), require(view, R.id.textView_withdrawal_title),
                require(view, R.id.textView_withdrawal), require(view, R.id.textView_privacy_policy_title),
                require(view, R.id.textView_privacy_policy));
    }

    @NonNull
    private static <T extends View> T require(@NonNull View view, int id) {
        // Searches below the root and yields null for an absent id, which becomes a
        // NullPointerException naming the id resource, for example the name of
        // R.id.button_toggle_categories.
        T child = ViewBindings.findChildViewById(view, id);
        if (child == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + view.getResources().getResourceName(id));
        }
        return child;
    }
}
