/*
 * Wires the form's buttons to listener objects, reads the five inputs in performSearch and hands
 * the resulting Search to the hosting MainActivity. Because of the cast in performSearch, the
 * fragment must be hosted by MainActivity. The scan launcher and the keyboard's search action both
 * end in performSearch, so every path runs the same blank-field check and data-source choice.
 * scanLauncher is registered in a field initializer, as the Activity Result API requires
 * registration before the fragment is created.
 */
package de.lordenor.buchfreund

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import app.databinding.AdvancedSearchBinding
import app.ui.ClearSearchClickListener
import app.ui.ClearTextClickListener
import app.ui.ClickDispatcher
import app.ui.ClickHandler2
import app.ui.DispatchClickListener
import com.google.android.gms.common.api.CommonStatusCodes
import de.lordenor.buchfreund.model.Search

/**
 * The query form of the search tab (embedded in SearchFragment at R.id.advanced_search): author,
 * title, ISBN, full text and publisher, the data source (used or new books) and a barcode scan for the ISBN.
 * The search opens the results through MainActivity.showSearchResults.
 */
class AdvancedSearchFragment : Fragment() {

    /** Valid only between onCreateView and onDestroyView. */
    @JvmField
    var binding: AdvancedSearchBinding? = null

    /**
     * Started by the scan button (ClickDispatcher case 3). A result code of CommonStatusCodes.SUCCESS
     * means that a barcode was captured: its value goes into the ISBN field and the search runs.
     */
    @JvmField
    val scanLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == CommonStatusCodes.SUCCESS) {
            // getParcelableExtra returns null when there is no "Barcode" extra, and that case
            // shows barcode_failure instead of searching.
            val barcode = result.data?.getParcelableExtra<r4.a_2>("Barcode")
            if (barcode != null) {
                // binding is null if the view was destroyed while the scanner ran. The safe calls
                // then skip the update, and performSearch returns early.
                binding?.thirdInput?.setText(barcode.p)
                performSearch()
            } else {
                Toast.makeText(context, R.string.barcode_failure, Toast.LENGTH_SHORT).show()
            }
        } else {
            // Any other result code is shown in a toast under CommonStatusCodes' name for it.
            Toast.makeText(
                context,
                getString(R.string.barcode_error, CommonStatusCodes.getStatusCodeString(result.resultCode)),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflated without attaching; the fragment manager adds the returned root to the
        // container.
        binding = AdvancedSearchBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding!!.apply {
            // The listener classes are also used by AboutActivity, which passes itself and 0. Here
            // each listener gets this fragment and its own integer.
            buttonClearAuthor.setOnClickListener(ClearTextClickListener(this@AdvancedSearchFragment, 0))
            buttonClearTitle.setOnClickListener(ClearTextClickListener(this@AdvancedSearchFragment, 1))
            buttonClearIsbn.setOnClickListener(ClearSearchClickListener(this@AdvancedSearchFragment, 0))
            buttonClearSearch.setOnClickListener(ClickHandler2(this@AdvancedSearchFragment, 1))
            buttonClearPublisher.setOnClickListener(DispatchClickListener(this@AdvancedSearchFragment, 1))
            buttonScan.setOnClickListener(ClickDispatcher(this@AdvancedSearchFragment, 3))
            buttonSearch.setOnClickListener(ClearSearchClickListener(this@AdvancedSearchFragment, 1))
            // The keyboard's search action runs the search from the last field.
            editTextSearch.setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    performSearch()
                    // Returning true consumes the search action. Other actions return false and
                    // keep their default handling.
                    true
                } else false
            }
        }
    }

    /**
     * Does nothing while all five fields are blank. Empty fields are left out of the search; the
     * "new" radio button selects data source 2, anything else data source 1.
     */
    fun performSearch() {
        // Returns when the view is gone, for example when a scan result arrives late.
        val binding = binding ?: return
        // Inputs map by position: firstInput to author, secondInput to title, thirdInput to ISBN,
        // editTextSearch to full text and searchInput to publisher. Each is trimmed, so a field
        // holding only spaces counts as blank.
        val author = binding.firstInput.text.toString().trim()
        val title = binding.secondInput.text.toString().trim()
        val isbn = binding.thirdInput.text.toString().trim()
        val fullText = binding.editTextSearch.text.toString().trim()
        val publisher = binding.searchInput.text.toString().trim()
        if (author.isEmpty() && title.isEmpty() && isbn.isEmpty() && fullText.isEmpty() && publisher.isEmpty()) {
            Toast.makeText(context, R.string.enter_search_criterion, Toast.LENGTH_SHORT).show()
            return
        }
        (context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
            ?.hideSoftInputFromWindow(binding.root.windowToken, 0)

        // takeIf turns each blank field into null. With only thirdInput holding "  9783  ", Search
        // gets isbn "9783" and four nulls.
        val search = Search(
            search_term = fullText.takeIf { it.isNotEmpty() },
            title = title.takeIf { it.isNotEmpty() },
            isbn = isbn.takeIf { it.isNotEmpty() },
            author = author.takeIf { it.isNotEmpty() },
            publisher = publisher.takeIf { it.isNotEmpty() }
        )
        // Any state other than radioButton_new being checked, including none checked (-1), gives
        // data source 1.
        val dataSource = if (binding.radioGroup.checkedRadioButtonId == R.id.radioButton_new) 2 else 1
        (activity as MainActivity).showSearchResults(search, dataSource, 0)
    }

    companion object {
        const val DEFAULT_INDEX = 0
    }
}
