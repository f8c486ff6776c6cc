/*
 * Chooses which review manager answers the in-app review request by first asking whether the Play
 * Store's review service resolves on this device. It then starts the request and leaves its
 * completion to ReviewOrQueryCallback.
 */
package androidx.emoji2.text

import android.content.Intent

import app.callbacks.ReviewOrQueryCallback

import com.google.android.play.core.review.ReviewManagerFactory
import com.google.android.play.core.review.testing.FakeReviewManager

import de.lordenor.buchfreund.MainActivity

/**
 * Runnable that MainActivity posts (R8 placed it in this package): type 3 asks Play for the
 * in-app review flow; ReviewOrQueryCallback shows the review dialog once the review info has
 * arrived. Where no Play Store review service can be bound (an emulator without Play, a test run)
 * the library's own FakeReviewManager answers instead, so the flow completes without a dialog.
 */
class k_2(private val target: Any, private val type: Int) : Runnable {

    override fun run() {
        // Only type 3 acts; any other type does nothing.
        when (type) {
            3 -> {
                val activity = target as MainActivity
                val reviewService = Intent("com.google.android.finsky.BIND_IN_APP_REVIEW_SERVICE").setPackage("com.android.vending")
                // resolveService returns null when no installed service matches the intent, and
                // that null is what selects the fake manager.
                val manager = if (activity.packageManager.resolveService(reviewService, 0) != null) ReviewManagerFactory.create(activity)
                else FakeReviewManager(activity)
                // The unchecked cast only fits the task to the listener's type; erasure makes it a
                // no-op at run time.
                @Suppress("UNCHECKED_CAST")
                (manager.requestReviewFlow() as com.google.android.gms.tasks.Task<Any?>)
                    .addOnCompleteListener(ReviewOrQueryCallback(manager, activity, 3))
            }
        }
    }
}
