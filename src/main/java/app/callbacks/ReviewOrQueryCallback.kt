/*
 * Pairs a database lookup with a task-completion listener, both driven by two targets and a type
 * number stored at construction. One path queries the events table. Type 1 forwards an Intent once
 * a task completes; any other type starts the in-app review flow when the review request succeeds.
 */
package app.callbacks

import android.content.Intent
import android.database.sqlite.SQLiteDatabase

import com.google.android.datatransport.runtime.TransportContext
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.play.core.review.ReviewException
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager

import de.lordenor.buchfreund.MainActivity

class ReviewOrQueryCallback : x.a_2<Any?, Any?>, OnCompleteListener<Any?> {
    val type: Int
    val target1: Any
    val target2: Any

    constructor(target1: Any, target2: Any, type: Int) {
        this.type = type
        this.target1 = target1
        this.target2 = target2
    }

    override fun a(input: Any?): Any {
        return (target1 as x).f(input as SQLiteDatabase, target2 as TransportContext)?.let {
            // A null from f yields false. Otherwise the value's string form is bound as
            // context_id, and LIMIT 1 stops the query at the first matching events row.
            x.n((target1 as x).e().rawQuery("SELECT 1 FROM events WHERE context_id = ? LIMIT 1", arrayOf(it.toString())), n_2.o) as Boolean
        } ?: false
    }

    override fun onComplete(task: Task<Any?>) {
        when (type) {
            // The task's outcome is ignored here: target2 is forwarded as an Intent whether the
            // task succeeded or not.
            1 ->
                    (target1 as m7.j_2).a(target2 as Intent)

            else -> {
                val manager = target1 as ReviewManager
                val activity = target2 as MainActivity
                if (task.isSuccessful) {
                    val reviewInfo = task.result as ReviewInfo
                    // The library shows the review dialog (or nothing, where the review is not due).
                    val flow = manager.launchReviewFlow(activity, reviewInfo)

                    flow.addOnCompleteListener(v.s)
                } else {
                    val reviewErrorCode = (task.exception as ReviewException).errorCode
                }
            }
        }
    }
}
