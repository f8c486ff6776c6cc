package app.callbacks

import android.content.Intent
import android.database.sqlite.SQLiteDatabase

import com.google.android.play.core.common.PlayCoreDialogWrapperActivity
import com.google.android.play.core.review.ReviewException

import de.lordenor.buchfreund.MainActivity

class ReviewOrQueryCallback : x.a_2<Any?, Any?>, p4.c_2<Any?> {
    val type: Int
    val target1: Any
    val target2: Any

    constructor(target1: Any, target2: Any, type: Int) {
        this.type = type
        this.target1 = target1
        this.target2 = target2
    }

    override fun a(input: Any?): Any {
        return (target1 as x).f(input as SQLiteDatabase, target2 as o2.q_2)?.let {
            // A null result from f gives false without a query; LIMIT 1 stops the scan at the
            // first matching event.
            x.n((target1 as x).e().rawQuery("SELECT 1 FROM events WHERE context_id = ? LIMIT 1", arrayOf(it.toString())), n_2.o) as Boolean
        } ?: false
    }

    override fun f(task: p4.g_2<Any?>) {
        when (type) {
            // Type 1 forwards the Intent; any other type handles a review info task for
            // MainActivity.
            1 ->
                    (target1 as m7.j_2).a(target2 as Intent)

            else -> {
                val manager = target1 as y5.e_2
                val activity = target2 as MainActivity
                if (task.m()) {
                    val reviewInfo = task.i() as y5.a_2
                    // When reviewInfo.b() is true no dialog activity is started.
                    val flow = if (reviewInfo.b()) {
                        p4.j_2.e<Any>(null)
                    } else {
                        val intent = Intent(activity, PlayCoreDialogWrapperActivity::class.java)
                        intent.putExtra("confirmation_intent", reviewInfo.a())

                        // the dialog gets the activity's system UI visibility
                        @Suppress("DEPRECATION")
                        val windowFlags = activity.window.decorView.windowSystemUiVisibility
                        // The dialog gets the activity's system UI visibility flags.
                        intent.putExtra("window_flags", windowFlags)

                        val deviceBootTaskCompletionSource = p4.h_2<Any>()

                        // The completion source goes to the result receiver, and its task becomes
                        // the flow.
                        intent.putExtra("result_receiver", y5.d_2(manager.b, deviceBootTaskCompletionSource))
                        activity.startActivity(intent)
                        deviceBootTaskCompletionSource.a
                    }

                    flow.b(v.s)
                } else {
                    val reviewErrorCode = (task.h() as ReviewException).errorCode
                }
            }
        }
    }
}
