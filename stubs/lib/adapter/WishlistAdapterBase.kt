package adapter

import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * Stands in for a section of the sectioned RecyclerView adapter library: an optional header row,
 * getItemCount() item rows and an optional footer row, each inflated from the config's layouts.
 * A section with a header or footer layout overrides the matching create and bind pair.
 */
abstract class WishlistAdapterBase(val config: AdapterConfig) {

    abstract fun getItemCount(): Int

    abstract fun createItemHolder(view: View): RecyclerView.ViewHolder

    /** position counts within this section's items. */
    abstract fun bindItem(holder: RecyclerView.ViewHolder, position: Int)

    open fun createHeaderHolder(view: View): RecyclerView.ViewHolder =
        throw UnsupportedOperationException("section without header")

    open fun bindHeader(holder: RecyclerView.ViewHolder) {}

    open fun createFooterHolder(view: View): RecyclerView.ViewHolder =
        throw UnsupportedOperationException("section without footer")

    open fun bindFooter(holder: RecyclerView.ViewHolder) {}

    val hasHeader: Boolean get() = config.headerLayout != 0
    val hasFooter: Boolean get() = config.footerLayout != 0

    /** Rows of the whole section: header + items + footer. */
    val rowCount: Int get() = (if (hasHeader) 1 else 0) + getItemCount() + (if (hasFooter) 1 else 0)
}
