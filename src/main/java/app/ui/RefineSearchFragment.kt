/*
 * Builds a bottom-sheet form for refining a book search, filling it from recent search history,
 * stored preferences and an optional prior search. The arguments read in onCreate (a data source
 * number and a search JSON string) drive what onViewCreated pre-fills and hides. onCreateView
 * inflates the layout, checks that every required child view exists and stores them in a binding
 * held until onDestroyView. onViewCreated then sets up the autocomplete, sort, seller and country
 * adapters, attaches the text watchers and click handlers, restores the prior search and, for data
 * source 2, hides the fields that source does not use.
 */
package app.ui

import android.os.Bundle
import android.text.Editable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.TextView
import androidx.constraintlayout.widget.Barrier
import androidx.preference.PreferenceManager
import androidx.viewbinding.ViewBindings
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.switchmaterial.SwitchMaterial
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import de.lordenor.buchfreund.R
import de.lordenor.buchfreund.StartLayoutFragment
import de.lordenor.buchfreund.model.Search
import databinding.RefineSearchBinding

/**
 * Seller and country choices live in this instance's lists, so spinner positions and list indices
 * stay aligned only while both are built in the same onViewCreated pass.
 */
class RefineSearchFragment : BottomSheetDialogFragment() {
    /**
     * Holds the default value for the data_source argument; a missing argument also reads as 0
     * from the Bundle.
     */
    companion object {
        const val SOURCE_DEFAULT = 0
    }

    /**
     * Non-null only between a successful onCreateView and onDestroyView, so every access goes
     * through binding?. and becomes a no-op outside that window.
     */
    @JvmField
    var binding: RefineSearchBinding? = null
    /**
     * Read from the arguments in onCreate; the value 2 hides the year, order number, seller,
     * country and search-option views in onViewCreated, and other values leave them visible.
     */
    @JvmField
    var dataSource: Int? = null
    /**
     * Serialized Search used to pre-fill the form; null means the form starts empty apart from the
     * adapters' defaults.
     */
    var searchJson: String? = null
    /**
     * Callback type that takes a finished Search; nothing in this class assigns or calls it.
     */
    @JvmField
    var listener: OnSearchListener? = null

    /**
     * Pairs of (seller id, display name), with index 0 always the all-sellers entry with id "0";
     * spinner position n maps to sellerOptions[n].
     */
    val sellerOptions: ArrayList<Pair<String, String>> = ArrayList()
    /**
     * Pairs of (display name, country code), the reverse of the seller order; index 0 is the
     * all-countries entry with code "0", and spinner position n maps to countryOptions[n].
     */
    val countryOptions: ArrayList<Pair<String, String>> = ArrayList()

    /**
     * Copies the arguments into fields before any view exists, so onViewCreated can rely on them;
     * without arguments both fields stay null.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        if (args != null) {
            dataSource = args.getInt("data_source")
            searchJson = args.getString("search_json")
        }
    }

    /**
     * Inflates the sheet and looks up each required child in a fixed order, returning the view
     * only when every lookup succeeds; otherwise it throws with the resource name of the first
     * missing id.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_refine_search, container, false)
        // Id of the required child view that is checked last; reported if it is missing
        var missingId = R.id.barrier
        // Each lookup sets missingId first, so a return@run leaves the id of the failing view for
        // the exception below; the run block only falls through when a view is missing or of
        // another type.
        run {
            // Some views are only checked for presence and are never passed to the binding, so a
            // layout without them fails here even though the code never touches them afterwards.
            if ((ViewBindings.findChildViewById<View>(view, missingId) as Barrier?) == null) return@run
            missingId = R.id.button_clear_author
            val clearAuthorButton = ViewBindings.findChildViewById<View>(view, missingId) as ImageButton? ?: return@run
            missingId = R.id.button_clear_full_text
            val clearFullTextButton = ViewBindings.findChildViewById<View>(view, missingId) as ImageButton? ?: return@run
            missingId = R.id.button_clear_isbn
            val clearIsbnButton = ViewBindings.findChildViewById<View>(view, missingId) as ImageButton? ?: return@run
            missingId = R.id.button_clear_order_no
            val clearOrderNoButton = ViewBindings.findChildViewById<View>(view, missingId) as ImageButton? ?: return@run
            missingId = R.id.button_clear_publisher
            val clearPublisherButton = ViewBindings.findChildViewById<View>(view, missingId) as ImageButton? ?: return@run
            missingId = R.id.button_clear_search
            val clearSearchButton = ViewBindings.findChildViewById<View>(view, missingId) as Button? ?: return@run
            missingId = R.id.button_clear_title
            val clearTitleButton = ViewBindings.findChildViewById<View>(view, missingId) as ImageButton? ?: return@run
            missingId = R.id.button_search
            val searchButton = ViewBindings.findChildViewById<View>(view, missingId) as Button? ?: return@run
            missingId = R.id.editText_author
            val authorEditText = ViewBindings.findChildViewById<View>(view, missingId) as AutoCompleteTextView? ?: return@run
            missingId = R.id.editText_full_text
            val fullTextEditText = ViewBindings.findChildViewById<View>(view, missingId) as AutoCompleteTextView? ?: return@run
            missingId = R.id.editText_isbn
            val isbnEditText = ViewBindings.findChildViewById<View>(view, missingId) as AutoCompleteTextView? ?: return@run
            missingId = R.id.editText_order_no
            val orderNoEditText = ViewBindings.findChildViewById<View>(view, missingId) as AutoCompleteTextView? ?: return@run
            missingId = R.id.editText_publisher
            val publisherEditText = ViewBindings.findChildViewById<View>(view, missingId) as AutoCompleteTextView? ?: return@run
            missingId = R.id.editText_title
            val titleEditText = ViewBindings.findChildViewById<View>(view, missingId) as AutoCompleteTextView? ?: return@run
            missingId = R.id.editText_year_from
            val yearFromEditText = ViewBindings.findChildViewById<View>(view, missingId) as AutoCompleteTextView? ?: return@run
            missingId = R.id.editText_year_to
            val yearToEditText = ViewBindings.findChildViewById<View>(view, missingId) as AutoCompleteTextView? ?: return@run
            missingId = R.id.layout_search_options
            val searchOptionsLayout = ViewBindings.findChildViewById<View>(view, missingId) as LinearLayout? ?: return@run
            missingId = R.id.separator1
            // Presence check only: separator1 must exist, but, unlike separator2, it is not kept.
            if (ViewBindings.findChildViewById<View>(view, missingId) == null) return@run
            missingId = R.id.separator2
            val separator2: View = ViewBindings.findChildViewById<View>(view, missingId) ?: return@run
            missingId = R.id.spinner_country
            val countrySpinner = ViewBindings.findChildViewById<View>(view, missingId) as Spinner? ?: return@run
            missingId = R.id.spinner_seller
            val sellerSpinner = ViewBindings.findChildViewById<View>(view, missingId) as Spinner? ?: return@run
            missingId = R.id.spinner_sort
            val sortSpinner = ViewBindings.findChildViewById<View>(view, missingId) as Spinner? ?: return@run
            missingId = R.id.switch_dust_jacket
            val dustJacketSwitch = ViewBindings.findChildViewById<View>(view, missingId) as SwitchMaterial? ?: return@run
            missingId = R.id.switch_first_edition
            val firstEditionSwitch = ViewBindings.findChildViewById<View>(view, missingId) as SwitchMaterial? ?: return@run
            missingId = R.id.switch_signed_copies
            val signedCopiesSwitch = ViewBindings.findChildViewById<View>(view, missingId) as SwitchMaterial? ?: return@run
            missingId = R.id.switch_with_image
            val withImageSwitch = ViewBindings.findChildViewById<View>(view, missingId) as SwitchMaterial? ?: return@run
            missingId = R.id.textView_author
            // The label TextViews checked this way must exist, but only the country, order number,
            // seller and year labels are kept, because those are the labels that data source 2
            // hides.
            if ((ViewBindings.findChildViewById<View>(view, missingId) as TextView?) == null) return@run
            missingId = R.id.textView_country
            val countryTextView = ViewBindings.findChildViewById<View>(view, missingId) as TextView? ?: return@run
            missingId = R.id.textView_full_text
            if ((ViewBindings.findChildViewById<View>(view, missingId) as TextView?) == null) return@run
            missingId = R.id.textView_isbn
            if ((ViewBindings.findChildViewById<View>(view, missingId) as TextView?) == null) return@run
            missingId = R.id.textView_order_no
            val orderNoTextView = ViewBindings.findChildViewById<View>(view, missingId) as TextView? ?: return@run
            missingId = R.id.textView_publisher
            if ((ViewBindings.findChildViewById<View>(view, missingId) as TextView?) == null) return@run
            missingId = R.id.textView_refine_search
            if ((ViewBindings.findChildViewById<View>(view, missingId) as TextView?) == null) return@run
            missingId = R.id.textView_seller
            val sellerTextView = ViewBindings.findChildViewById<View>(view, missingId) as TextView? ?: return@run
            missingId = R.id.textView_sort
            if ((ViewBindings.findChildViewById<View>(view, missingId) as TextView?) == null) return@run
            missingId = R.id.textView_title
            if ((ViewBindings.findChildViewById<View>(view, missingId) as TextView?) == null) return@run
            missingId = R.id.textView_year
            val yearTextView = ViewBindings.findChildViewById<View>(view, missingId) as TextView? ?: return@run
            // The root is cast to ScrollView, so the layout's top element must be a ScrollView or
            // this cast throws ClassCastException instead of the missing-view exception.
            binding = RefineSearchBinding(
                view as ScrollView,
                clearAuthorButton,
                clearFullTextButton,
                clearIsbnButton,
                clearOrderNoButton,
                clearPublisherButton,
                clearSearchButton,
                clearTitleButton,
                searchButton,
                authorEditText,
                fullTextEditText,
                isbnEditText,
                orderNoEditText,
                publisherEditText,
                titleEditText,
                yearFromEditText,
                yearToEditText,
                searchOptionsLayout,
                separator2,
                countrySpinner,
                sellerSpinner,
                sortSpinner,
                dustJacketSwitch,
                firstEditionSwitch,
                signedCopiesSwitch,
                withImageSwitch,
                countryTextView,
                orderNoTextView,
                sellerTextView,
                yearTextView
            )
            // Returns from onCreateView itself, not just from run, so reaching this line skips the
            // throw.
            return view
        }
        // Reached only after some lookup failed; missingId then names that view, for example
        // R.id.spinner_sort if the sort spinner is absent.
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }

    /**
     * Dropping the binding here stops the fragment from holding the destroyed view hierarchy,
     * which can outlive it, for example while on the back stack.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    /**
     * The order of steps matters: adapters come before selections, and text watchers are attached
     * before the prior search is written into the fields.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Every autocomplete field below draws its suggestions from this one history list, each
        // from a different property.
        val histories = StartLayoutFragment.historyStore.loadLastSearched(requireContext())

        // mapNotNull drops searches that did not set the field and distinct keeps only the first
        // of equal values; for example, authors [A, null, A, B] give suggestions [A, B].
        binding?.authorEditText?.setAdapter(ArrayAdapter<Any?>(requireContext(), android.R.layout.simple_dropdown_item_1line, histories.mapNotNull { it.author }.distinct()))
        binding?.titleEditText?.setAdapter(ArrayAdapter<Any?>(requireContext(), android.R.layout.simple_dropdown_item_1line, histories.mapNotNull { it.title }.distinct()))
        binding?.isbnEditText?.setAdapter(ArrayAdapter<Any?>(requireContext(), android.R.layout.simple_dropdown_item_1line, histories.mapNotNull { it.isbn }.distinct()))
        binding?.publisherEditText?.setAdapter(ArrayAdapter<Any?>(requireContext(), android.R.layout.simple_dropdown_item_1line, histories.mapNotNull { it.publisher }.distinct()))
        binding?.yearFromEditText?.setAdapter(ArrayAdapter<Any?>(requireContext(), android.R.layout.simple_dropdown_item_1line, histories.mapNotNull { it.publication_year_from }.distinct()))
        binding?.yearToEditText?.setAdapter(ArrayAdapter<Any?>(requireContext(), android.R.layout.simple_dropdown_item_1line, histories.mapNotNull { it.publication_year_to }.distinct()))
        binding?.fullTextEditText?.setAdapter(ArrayAdapter<Any?>(requireContext(), android.R.layout.simple_dropdown_item_1line, histories.mapNotNull { it.search_term }.distinct()))
        binding?.orderNoEditText?.setAdapter(ArrayAdapter<Any?>(requireContext(), android.R.layout.simple_dropdown_item_1line, histories.mapNotNull { it.order_number }.distinct()))

        // Holds the seller and country lists as JSON strings written elsewhere; if a key is
        // absent, only the "all" entry is offered.
        val prefs = PreferenceManager.getDefaultSharedPreferences(requireContext())
        val gson = Gson()

        // The order of the sort_by string array is the contract for sort.sort_by: a stored value k
        // selects the entry at position k.
        binding?.sortSpinner?.setAdapter(ArrayAdapter<Any>(requireContext(), R.layout.simple_spinner_dropdown_item_14sp, resources.getStringArray(R.array.sort_by)))

        // Added before the stored sellers so the all-sellers choice is always at position 0.
        sellerOptions.add(Pair("0", getString(R.string.all_sellers)))
        val sellerListJSON = prefs.getString("sellerListJSON", null)
        if (sellerListJSON != null) {
            // Expects an array of two-element arrays, [id, name], as strings; malformed JSON or a
            // shorter inner array throws here and aborts onViewCreated.
            val sellers = gson.fromJson(sellerListJSON, JsonArray::class.java)
            for (seller in sellers) {
                val sellerData = seller.asJsonArray
                // For example, [["12","Shop"]] leads to the options [("0", all sellers), ("12",
                // "Shop")], with "Shop" at spinner position 1.
                sellerOptions.add(Pair(sellerData[0].asString, sellerData[1].asString))
            }
        }
        // The spinner shows only names, so the id for a selected position must be read back from
        // sellerOptions.
        binding?.sellerSpinner?.setAdapter(ArrayAdapter<Any>(requireContext(), R.layout.simple_spinner_dropdown_item_14sp, sellerOptions.map { it.second }))

        // The name comes first here, with the code second, matching the JSON object below, where
        // the keys are the names.
        countryOptions.add(Pair(getString(R.string.all_countries), "0"))
        val countryListJSON = prefs.getString("availableSearchCountriesJSON", null)
        if (countryListJSON != null) {
            // Expects a JSON object mapping display names to code strings; for example,
            // {"Land":"5"} adds ("Land", "5") at position 1.
            val countries = gson.fromJson(countryListJSON, JsonObject::class.java)
            for (country in countries.entrySet()) {
                val countryData = country.value.asString
                countryOptions.add(Pair(country.key, countryData))
            }
        }
        // Displays the names (first), while lookups against a saved search use the codes (second).
        binding?.countrySpinner?.setAdapter(ArrayAdapter<Any>(requireContext(), R.layout.simple_spinner_dropdown_item_14sp, countryOptions.map { it.first }))

        // Each field's clear button is shown only while the field has text; because this runs on
        // every change, the prefill below also sets the buttons correctly.
        binding?.authorEditText?.addTextChangedListener(object : EmptyTextWatcher() {
            override fun afterTextChanged(s: Editable) {
                binding?.clearAuthorButton?.visibility = if (s.isEmpty()) View.GONE else View.VISIBLE
            }
        })

        binding?.clearAuthorButton?.setOnClickListener(SearchClickListener(this, 0))

        binding?.titleEditText?.addTextChangedListener(object : EmptyTextWatcher() {
            override fun afterTextChanged(s: Editable) {
                binding?.clearTitleButton?.visibility = if (s.isEmpty()) View.GONE else View.VISIBLE
            }
        })

        binding?.clearTitleButton?.setOnClickListener(ClearFieldsClickListener(this, 0))

        binding?.isbnEditText?.addTextChangedListener(object : EmptyTextWatcher() {
            override fun afterTextChanged(s: Editable) {
                binding?.clearIsbnButton?.visibility = if (s.isEmpty()) View.GONE else View.VISIBLE
            }
        })

        binding?.clearIsbnButton?.setOnClickListener(ClickHandler2(this, 6))

        binding?.fullTextEditText?.addTextChangedListener(object : EmptyTextWatcher() {
            override fun afterTextChanged(s: Editable) {
                binding?.clearFullTextButton?.visibility = if (s.isEmpty()) View.GONE else View.VISIBLE
            }
        })

        binding?.clearFullTextButton?.setOnClickListener(ClickHandler(this, 3))

        binding?.publisherEditText?.addTextChangedListener(object : EmptyTextWatcher() {
            override fun afterTextChanged(s: Editable) {
                binding?.clearPublisherButton?.visibility = if (s.isEmpty()) View.GONE else View.VISIBLE
            }
        })

        binding?.clearPublisherButton?.setOnClickListener(MultiActionClickListener(this, 1))

        binding?.orderNoEditText?.addTextChangedListener(object : EmptyTextWatcher() {
            override fun afterTextChanged(s: Editable) {
                binding?.clearOrderNoButton?.visibility = if (s.isEmpty()) View.GONE else View.VISIBLE
            }
        })

        binding?.clearOrderNoButton?.setOnClickListener(MultiActionClickListener2(this, 4))

        binding?.searchButton?.setOnClickListener(SearchClickListener(this, 1))

        binding?.clearSearchButton?.setOnClickListener(ClearFieldsClickListener(this, 1))

        // Copied into a local variable so the null check smart-casts; the mutable field itself
        // cannot be smart-cast.
        val searchJsonStr = searchJson
        if (searchJsonStr != null) {
            // Fields absent from the JSON stay null; setText(null) leaves an empty field, and the
            // matching clear button stays hidden.
            val search = Gson().fromJson(searchJsonStr, Search::class.java)
            // A missing sort falls back to position 0, the first sort_by entry.
            binding?.sortSpinner?.setSelection(search.sort?.sort_by ?: 0)
            binding?.authorEditText?.setText(search.author)
            binding?.titleEditText?.setText(search.title)
            binding?.isbnEditText?.setText(search.isbn)
            binding?.fullTextEditText?.setText(search.search_term)
            binding?.publisherEditText?.setText(search.publisher)
            binding?.yearFromEditText?.setText(search.publication_year_from)
            binding?.yearToEditText?.setText(search.publication_year_to)
            binding?.orderNoEditText?.setText(search.order_number)

            if (search.seller_id != null) {
                // Each stored seller id must parse as an Int or toInt throws; for example,
                // seller_id 12 finds ("12", "Shop") at index 1, while an id missing from the list
                // leaves the spinner at "all sellers".
                val index = sellerOptions.indexOfFirst { it.first.toInt() == search.seller_id }
                if (index != -1) {
                    binding?.sellerSpinner?.setSelection(index)
                }
            }
            if (search.country != null) {
                // Matches on the code (second); the all-countries entry has code "0", so a stored
                // country of 0 selects index 0.
                val index = countryOptions.indexOfFirst { it.second.toInt() == search.country }
                if (index != -1) {
                    binding?.countrySpinner?.setSelection(index)
                }
            }
            // The == true comparison treats a null flag the same as false, so each switch is
            // checked only when the saved search explicitly set it.
            binding?.firstEditionSwitch?.isChecked = search.first_edition == true
            binding?.dustJacketSwitch?.isChecked = search.dust_jacket == true
            binding?.signedCopiesSwitch?.isChecked = search.signed == true
            binding?.withImageSwitch?.isChecked = search.with_picture == true
        }

        // Runs after the prefill, so any values written into the hidden fields stay in those views
        // while the user cannot see them.
        if (dataSource == 2) {
            binding?.yearTextView?.visibility = View.GONE
            binding?.yearFromEditText?.visibility = View.GONE
            binding?.yearToEditText?.visibility = View.GONE
            binding?.separator2?.visibility = View.GONE
            binding?.orderNoTextView?.visibility = View.GONE
            binding?.orderNoEditText?.visibility = View.GONE
            binding?.clearOrderNoButton?.visibility = View.GONE
            binding?.sellerTextView?.visibility = View.GONE
            binding?.sellerSpinner?.visibility = View.GONE
            binding?.countryTextView?.visibility = View.GONE
            binding?.countrySpinner?.visibility = View.GONE
            binding?.searchOptionsLayout?.visibility = View.GONE
        }
    }

    /**
     * Callback contract for whoever receives the refined search; it takes a single Search and
     * returns nothing.
     */
    interface OnSearchListener {
        fun onSearch(search: Search)
    }
}
