/*
 * Glide listener that hides the progress bar once a load ends, whether it failed or produced a
 * resource. Both callbacks return false so Glide still does its default handling and updates the
 * target.
 */
package app.ui

import android.view.View
import android.widget.ProgressBar
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

class HideProgressCallback<R>(
    private val progressBar: ProgressBar
) : RequestListener<R> {
    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<R>, isFirstResource: Boolean): Boolean {
        progressBar.visibility = View.INVISIBLE
        return false
    }

    override fun onResourceReady(resource: R & Any, model: Any, target: Target<R>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
        progressBar.visibility = View.INVISIBLE
        return false
    }
}
