package app.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import de.lordenor.buchfreund.MainActivity
import de.lordenor.buchfreund.R

/**
 * Ein Fragment, in dem untergeordnete Fragmente angezeigt werden, u.a.
 * * der [SellerFragment]
 * * eine Ergebnisliste ([SearchResultsFragment])
 *
 * Der Hoch-Button wird angezeigt, solange der BackStack nicht leer ist.
 */
class AntiquariansHostFragment : Fragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (activity as MainActivity).supportActionBar?.apply {
            // The Up button shows only while a child fragment is stacked above the root.
            setDisplayHomeAsUpEnabled(childFragmentManager.backStackEntryCount != 0)
            setTitle(R.string.nav_antiquarians)
        }

        childFragmentManager.addOnBackStackChangedListener(ToolbarBackStackListener(this, 0))
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            // Wenn dieses Fragment wieder eingeblendet wird, dann den Hoch-Button und
            // den Titel in der Menüleiste wieder richtig setzen.
            (activity as MainActivity).supportActionBar?.apply {
                setDisplayHomeAsUpEnabled(childFragmentManager.backStackEntryCount != 0)
                // The title follows the topmost child, the last in the fragments list. Other
                // fragment types leave the current title.
                childFragmentManager.fragments.lastOrNull()?.let { top ->
                    when (top) {
                        is SellerFragment -> setTitle(top.seller.name1)
                        is SearchResultsFragment -> setTitle(getString(R.string.results, top.resultCount))
                        is de.lordenor.buchfreund.AntiquariansListFragment -> setTitle(R.string.nav_antiquarians)
                    }
                }
            }
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_antiquarians, container, false)
    }

    companion object {
        val tag: String = AntiquariansHostFragment::class.java.simpleName
    }
}
