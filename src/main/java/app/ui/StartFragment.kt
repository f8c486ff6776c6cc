package app.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import de.lordenor.buchfreund.R
import de.lordenor.buchfreund.MainActivity
import de.lordenor.buchfreund.StartLayoutFragment

class StartFragment : Fragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Index 0 makes StartAndPriceSuggestionsBackStackListener treat its fragment as a
        // StartFragment and manage the action bar.
        childFragmentManager.addOnBackStackChangedListener(StartAndPriceSuggestionsBackStackListener(this, 0))
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)

        // popBackStack only queues the pop, so the count read below may still include the popped
        // entries. StartAndPriceSuggestionsBackStackListener corrects the bar once the pop runs.
        if (!hidden) {
            // Beim Einblenden des Start-Fragments wird der BackStack geleert:
            childFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            (activity as MainActivity).supportActionBar?.let { actionBar ->
                val backStackCount = childFragmentManager.backStackEntryCount
                if (backStackCount == 0) {
                    actionBar.hide()
                } else {
                    actionBar.show()
                }
                actionBar.setDisplayHomeAsUpEnabled(backStackCount != 0)
            }
        }
        // The visibility change is forwarded in both directions, unlike the bar update above.
        val fragment = childFragmentManager.findFragmentById(R.id.start)
        (fragment as? StartLayoutFragment)?.onHiddenChanged(hidden)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(de.lordenor.buchfreund.R.layout.fragment_start, container, false)
    }

    companion object {
        val tag: String = StartFragment::class.java.simpleName
    }
}
