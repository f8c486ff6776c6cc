package adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

/**
 * Stands in for the sectioned RecyclerView adapter of a library: the rows of every section
 * (header, items, footer) one after another, in the order the sections were added.
 */
class WishlistAdapterImpl : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val sections = LinkedHashMap<String, WishlistAdapterBase>()

    /** Adds a section under a name; a name used again replaces that section. */
    fun addAdapter(name: String, wishlistAdapter: WishlistAdapterBase) {
        sections[name] = wishlistAdapter
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = sections.values.sumOf { it.rowCount }

    override fun getItemViewType(position: Int): Int {
        val (index, row) = locate(position)
        val section = sections.values.elementAt(index)
        val kind = when {
            section.hasHeader && row == 0 -> HEADER
            section.hasFooter && row == section.rowCount - 1 -> FOOTER
            else -> ITEM
        }
        return index * 3 + kind
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val section = sections.values.elementAt(viewType / 3)
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType % 3) {
            HEADER -> section.createHeaderHolder(inflater.inflate(section.config.headerLayout, parent, false))
            FOOTER -> section.createFooterHolder(inflater.inflate(section.config.footerLayout, parent, false))
            else -> section.createItemHolder(inflater.inflate(section.config.itemLayout, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val (index, row) = locate(position)
        val section = sections.values.elementAt(index)
        when {
            section.hasHeader && row == 0 -> section.bindHeader(holder)
            section.hasFooter && row == section.rowCount - 1 -> section.bindFooter(holder)
            else -> section.bindItem(holder, if (section.hasHeader) row - 1 else row)
        }
    }

    /** The section index and the row within that section of an adapter position. */
    private fun locate(position: Int): Pair<Int, Int> {
        var rest = position
        sections.values.forEachIndexed { index, section ->
            if (rest < section.rowCount) return Pair(index, rest)
            rest -= section.rowCount
        }
        throw IndexOutOfBoundsException("position $position")
    }

    private companion object {
        const val ITEM = 0
        const val HEADER = 1
        const val FOOTER = 2
    }
}
