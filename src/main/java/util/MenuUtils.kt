/*
 * tintMenu walks the items by index and swaps each icon for the result of tintDrawable, skipping
 * items that have no icon. The tint is always R.color.white resolved from the given context. The
 * drawable returned is the DrawableCompat wrapper, and that wrapper is the one to set, since the
 * tint applies to it.
 */
package util

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.Menu
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import de.lordenor.buchfreund.R

/**
 * Tints toolbar icons, which the drawables carry in black, in the toolbar's icon colour.
 */
object MenuUtils {

    /** Tints the icon of every item of [menu]. */
    @JvmStatic
    fun tintMenu(menu: Menu, context: Context) {
        for (i in 0 until menu.size()) {
            val item = menu.getItem(i)
            item.icon?.let { item.icon = tintDrawable(it, context) }
        }
    }

    /** Tints [drawable], mutated first so other uses of the same resource keep their colour. */
    @JvmStatic
    fun tintDrawable(drawable: Drawable, context: Context): Drawable =
        DrawableCompat.wrap(drawable.mutate()).also {
            DrawableCompat.setTint(it, ContextCompat.getColor(context, R.color.white))
        }
}
