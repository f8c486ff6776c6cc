/*
 * Starts a search when the keyboard action fires in the start layout's search fields. If all four
 * fields are blank it does nothing. Otherwise it hides the keyboard, builds a Search from the
 * fields and passes it to MainActivity with the search type and 0.
 */
package app.ui

import android.content.Context
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import de.lordenor.buchfreund.MainActivity
import de.lordenor.buchfreund.R
import de.lordenor.buchfreund.StartLayoutFragment
import de.lordenor.buchfreund.model.Search

class SearchEditorActionListener(private val fragment: StartLayoutFragment, private val view: View) : TextView.OnEditorActionListener {
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // Assumes the fragment's binding is still set; a null binding throws here.
        val binding = fragment.binding!!

        if (binding.textViewAuthor.text.trim().isEmpty() && binding.textViewTitle.text.trim().isEmpty() &&
            binding.textViewIsbn.text.trim().isEmpty() && binding.textViewFulltext.text.trim().isEmpty())
            // Returning false lets the system handle the action; a field holding only spaces
            // counts as empty.
            return false
        val imm = fragment.context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.hideSoftInputFromWindow(view.windowToken, 0)

        val fulltext = binding.textViewFulltext.text.toString()
        val title = binding.textViewTitle.text.toString()
        val isbn = binding.textViewIsbn.text.toString()
        val author = binding.textViewAuthor.text.toString()

        val search = Search(search_term = fulltext, title = title, isbn = isbn, author = author)
        // 1 when the "new" radio button is not checked, otherwise 2
        val searchType = if (binding.radioGroup.checkedRadioButtonId != R.id.radioButton_new) 1 else 2
        (fragment.activity as MainActivity).showSearchResults(search, searchType, 0)
        return true
    }

}
