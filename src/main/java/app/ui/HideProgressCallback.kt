package app.ui

import android.view.View
import android.widget.ProgressBar

class HideProgressCallback<R>(
    private val progressBar: ProgressBar
) : e2.f_2<R> {
    /**
     * Both callbacks hide the bar. INVISIBLE keeps its layout space.
     */
    override fun a() {
        progressBar.visibility = View.INVISIBLE
    }

    override fun b() {
        progressBar.visibility = View.INVISIBLE
    }
}
