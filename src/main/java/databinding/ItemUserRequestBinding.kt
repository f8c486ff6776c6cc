/*
 * Holds the seven views of one enquiry row as public fields. The adapter supplies them already
 * found, so this class does no lookup and cannot fail on a missing view.
 */
package databinding

import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding

/**
 * View binding of an enquiry in the seller's list (layout item_user_request): article, date, the
 * customer's question, the seller's answer and the unanswered marker. The list's adapter looks the
 * views up itself and hands them over by name.
 */
class ItemUserRequestBinding(
    @JvmField val root: ConstraintLayout,
    @JvmField val textViewAnswer: TextView,
    @JvmField val textViewAnswerTitle: TextView,
    @JvmField val textViewArticle: TextView,
    @JvmField val textViewDate: TextView,
    @JvmField val textViewIndicator: TextView,
    @JvmField val textViewQuestion: TextView,
) : ViewBinding {
    override fun getRoot(): ConstraintLayout = root
}
