/*
 * Routes callbacks from Google Play services tasks, Crashlytics, AndroidX activity results and
 * swipe-to-refresh to the screen or object passed in as target. Which interface method is invoked
 * decides what happens, and for activity results the type number also picks the branch. Each
 * branch casts target (and the result) to the class it expects. A caller must therefore register
 * each instance only for the callback that matches its target and type, or the cast throws
 * ClassCastException.
 */
package app.callbacks

import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.widget.Toast

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.crashlytics.internal.Logger
import com.google.firebase.crashlytics.internal.common.CrashlyticsReportWithSessionId
import com.google.gson.Gson

import de.lordenor.buchfreund.MainActivity
import de.lordenor.buchfreund.R
import de.lordenor.buchfreund.ShoppingCartListFragment
import de.lordenor.buchfreund.StartLayoutFragment
import de.lordenor.buchfreund.model.Search

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.ScheduledFuture

import app.ui.SearchFragment
import app.upload.DirectContactDetailsFragment
import app.upload.UploadDetailsFragment

class DispatchingCallback(val target: Any, val type: Int) :
    m6.a_2,
    Continuation<Any?, Any?>,
    OnCompleteListener<Any?>,
    SwipeRefreshLayout.OnRefreshListener,
    ActivityResultCallback<Any?> {
    /**
     * On success the task result is treated as a CrashlyticsReportWithSessionId: the session id is
     * logged and its report file is deleted. The returned Boolean becomes the continuation's
     * result, true for an enqueued report and false when the task failed, with the exception only
     * logged.
     */
    override fun then(task: Task<Any?>): Any? {
        if (task.isSuccessful) {
            val createReportSpiTask = (task.result as CrashlyticsReportWithSessionId)
            Logger.getLogger().d("Crashlytics report successfully enqueued to DataTransport: ${createReportSpiTask.sessionId}")
            val reportFile = createReportSpiTask.reportFile

            // A failed delete is only logged as a warning; the method still returns true, so a
            // leftover file does not turn an enqueued report into a failure.
            val deleted = reportFile.delete()
            if (deleted) {
                Logger.getLogger().d("Deleted report file: ${reportFile.path}")
            } else {
                Logger.getLogger().w("Crashlytics could not delete report file: ${reportFile.path}", null)
            }
            return true
        } else {
            Log.w("FirebaseCrashlytics", "Crashlytics report could not be enqueued to DataTransport", task.exception)
            return false
        }
    }

    /**
     * The type number picks the branch. 5 is the barcode scan and 6 the video pick; every other
     * value reaches the camera-permission branch.
     */
    override fun onActivityResult(result: Any?) {
        when (type) {
            5 -> {
                val fragment = target as StartLayoutFragment
                val activityResult = result as ActivityResult
                // a result code of 0 means that a barcode was captured
                if (activityResult.resultCode == 0) {
                    val data = activityResult.data
                    if (data != null) {
                        // A null barcode extra ends the branch silently; the failure toast below
                        // shows only when the intent data itself is null.
                        val barcode = data.getParcelableExtra<r4.a_2>("Barcode")
                        if (barcode != null) {
                            Log.d("StartLayoutFragment", "Barcode read: ${barcode.p}")
                            val binding = fragment.binding!!
                            // The data source is 1 by default and becomes 2 only when
                            // radioButton_new is checked, so a scan with that button selected
                            // sends dataSource 2 to the search screen.
                            var dataSource = 1
                            if (binding.radioGroup.checkedRadioButtonId == R.id.radioButton_new) {
                                dataSource = 2
                            }
                            val activity = fragment.activity as MainActivity
                            val searchFragment = activity.fragments[SearchFragment.tag]
                            val search = Search(isbn = barcode.p)
                            val searchJson = Gson().toJson(search)
                            // If the search fragment is not yet in the activity's map, no
                            // arguments are attached, yet the navigation below still switches to
                            // the search tab.
                            if (searchFragment != null) {
                                val bundle = Bundle()
                                bundle.putString("searchJSON", searchJson)
                                bundle.putInt("dataSource", dataSource)
                                bundle.putInt("sourceIndex", 0)
                                searchFragment.arguments = bundle
                            }
                            // Selecting the tab comes after the arguments are set, so the search
                            // fragment finds the ISBN search and data source once it is shown.
                            activity.binding.bottomNavigation.selectedItemId = R.id.action_search
                        }
                    } else {
                        Toast.makeText(fragment.context, fragment.getString(R.string.barcode_failure), Toast.LENGTH_SHORT).show()
                        Log.d("StartLayoutFragment", "No barcode capture, intent data is null")
                    }
                } else {
                    // Any result code other than 0 shows an error with that code passed through
                    // CommonStatusCodes.getStatusCodeString.
                    Toast.makeText(
                        fragment.context,
                        fragment.getString(R.string.barcode_error, CommonStatusCodes.getStatusCodeString(activityResult.resultCode)),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
            // Type 6 copies a picked video for DirectContactDetailsFragment; a null uri, context,
            // resolver or stream means nothing happens.
            6 -> {
                val fragment = target as DirectContactDetailsFragment
                // A cancelled picker delivers null here, which the nullable cast allows.
                val uri = result as Uri?
                if (uri != null) {
                    val context = fragment.context
                    if (context != null) {
                        val contentResolver = context.contentResolver
                        if (contentResolver != null) {
                            val stream = contentResolver.openInputStream(uri)
                            if (stream != null) {
                                // The file stays null when createVideoFile throws, and that skips
                                // the copy below.
                                var file: File? = null
                                // If the target file cannot be created the IOException is
                                // swallowed, the picked stream closed and the view stays unchanged.
                                try {
                                    file = fragment.createVideoFile()
                                } catch (e: IOException) {
                                    // without a target file nothing is copied
                                    stream.close()
                                }
                                if (file != null) {
                                    // The nested use blocks close both the output file and the
                                    // picked stream once the copy ends, also when it throws.
                                    // saveVideo and showUploadDialog run only after a complete
                                    // copy.
                                    FileOutputStream(file).use { output ->
                                        stream.use { input -> input.copyTo(output) }
                                    }
                                    fragment.saveVideo(file.path)
                                    fragment.showUploadDialog()
                                }
                            }
                        }
                    }
                }
            }
            else -> {
                // Any other type is a camera permission result for UploadDetailsFragment (the
                // order media screen, whose camera is started by launchPhotoCapture).
                val fragment = target as UploadDetailsFragment
                // The permission launcher's result is a Boolean telling whether the camera
                // permission was granted.
                val isGranted = result as Boolean
                if (isGranted) {
                    fragment.launchPhotoCapture()
                } else {
                    // The denial message is anchored to the binding root, which must be a non-null
                    // ConstraintLayout here.
                    Snackbar.make(
                        fragment.binding!!.root as ConstraintLayout,
                        R.string.camera_permission_denied,
                        Snackbar.LENGTH_SHORT
                    ).show()
                }
            }
        }
    }

    /**
     * A swipe-to-refresh gesture reloads the shopping carts; target must be a
     * ShoppingCartListFragment.
     */
    override fun onRefresh() {
        (target as ShoppingCartListFragment).loadCarts()
    }

    /**
     * The bundle, null included, is passed on unchanged to the e method of the target's a member.
     */
    override fun e(bundle: Bundle?) {
        (target as k6.a_2).a.e(bundle)
    }

    /**
     * When the task completes, whether it succeeded or failed, the scheduled future is cancelled
     * with mayInterruptIfRunning false, so a run already in progress is not interrupted.
     */
    override fun onComplete(task: Task<Any?>) {
        (target as ScheduledFuture<*>).cancel(false)
    }
}
