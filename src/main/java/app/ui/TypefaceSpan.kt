/*
 * A span that swaps in the given typeface for both drawing and measuring text, while keeping the
 * bold or italic style the paint already had.
 */
package app.ui

import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.MetricAffectingSpan

class TypefaceSpan(private val typeface: Typeface) : MetricAffectingSpan() {

    private fun applyTypeface(textPaint: TextPaint) {
        val oldStyle = textPaint.typeface?.style ?: Typeface.NORMAL
        textPaint.typeface = Typeface.create(typeface, oldStyle)
    }

    override fun updateDrawState(textPaint: TextPaint) {
        applyTypeface(textPaint)
    }

    override fun updateMeasureState(textPaint: TextPaint) {
        applyTypeface(textPaint)
    }
}
