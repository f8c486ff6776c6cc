package adapter

/**
 * Stands in for the sectioned RecyclerView adapter library's section parameters (package
 * `adapter` in the app): the layouts of a section's item rows and of its optional header and
 * footer row (0 = none).
 */
class AdapterConfig(builder: Builder) {
    val itemLayout: Int = builder.itemLayout
    val headerLayout: Int = builder.headerLayout
    val footerLayout: Int = builder.footerLayout

    class Builder {
        internal var itemLayout = 0
        internal var headerLayout = 0
        internal var footerLayout = 0

        fun setItemLayout(layout: Int) = apply { itemLayout = layout }

        fun setHeaderLayout(layout: Int) = apply { headerLayout = layout }

        fun setFooterLayout(layout: Int) = apply { footerLayout = layout }

        fun build() = AdapterConfig(this)
    }

    companion object {
        @JvmStatic
        fun builder() = Builder()
    }
}
