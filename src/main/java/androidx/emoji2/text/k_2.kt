package androidx.emoji2.text

import android.util.Log

import com.google.android.play.core.review.ReviewManagerFactory

import de.lordenor.buchfreund.MainActivity

/**
 * Runnable that MainActivity posts (R8 placed it in this package): type 3 asks Play for the
 * in-app review flow and, once the review info has arrived, shows the review dialog over the
 * activity. A failed request (no Play Store, quota used up) is only logged.
 */
class k_2(private val target: Any, private val type: Int) : Runnable {

    override fun run() {
        when (type) {
            3 -> {
                val activity = target as MainActivity
                val manager = ReviewManagerFactory.create(activity)
                manager.requestReviewFlow().addOnCompleteListener { task ->
                    if (task.isSuccessful) {
                        manager.launchReviewFlow(activity, task.result)
                    } else {
                        Log.w("MainActivity", "in-app review not available", task.exception)
                    }
                }
            }
        }
    }
}
