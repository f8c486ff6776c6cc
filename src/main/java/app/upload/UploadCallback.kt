package app.upload

import android.app.AlertDialog
import android.content.SharedPreferences
import android.util.Log
import com.google.gson.JsonElement
import de.lordenor.buchfreund.R
import de.lordenor.buchfreund.sellermenu.UploadsFragment
import java.io.File
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Handles the upload result of the seller's zipped images. On success it deletes the uploaded files,
 * the zip file and the seller's stored order preferences, but keeps video titles.
 */
class UploadCallback(
    private val progressDialog: AlertDialog,
    private val files: Array<File>,
    private val zipFile: File,
    private val preferences: SharedPreferences,
    private val sellerId: String,
    private val fragment: UploadsFragment,
) : Callback<JsonElement?> {

    override fun onResponse(
        call: Call<JsonElement?>,
        response: Response<JsonElement?>
    ) {
        // Dismissed first so the progress dialog closes whatever the outcome.
        progressDialog.dismiss()
        if (response.isSuccessful) {
            Log.d("UploadsFragment", "response successful")
            for (file in files) {
                file.delete()
            }
            zipFile.delete()
            val editor = preferences.edit()
            // A missing video list for the order is read as an empty array.
            val array =
                JSONArray(
                    preferences.getString(
                        "videos/$sellerId",
                        null
                    ) ?: "[]"
                )
            val videoOrderNumbers = (0 until array.length()).map { index ->
                val video = array.optJSONObject(index)
                video.optString("order_number")
            }
            // Keys under "sellerId/" are dropped unless they are exactly
            // "sellerId/<order_number>/title" for a stored video. Removals go through the editor,
            // not the map returned by getAll.
            for (key in preferences.all.keys) {
                if (key.startsWith("$sellerId/") && !videoOrderNumbers.any { "$sellerId/$it/title" == key }) {
                    editor.remove(key)
                }
            }
            // apply updates the in-memory preferences at once and writes to disk later, so
            // refreshUploads already sees the removed keys.
            editor.apply()
            fragment.refreshUploads()
            // A screen recreated during the upload leaves this fragment without a context for a dialog.
            if (!fragment.isAdded) return

            AlertDialog.Builder(fragment.context)
                .setTitle(R.string.upload_successful)
                .setPositiveButton(android.R.string.ok, null)
                .show()
        } else {
            Log.d("UploadsFragment", "response unsuccessful")
            if (!fragment.isAdded) return
            // The error body is read as JSON with a "response" field. A missing field gives an
            // empty message, a body that is no JSON none.
            val message = response.errorBody()?.string()?.let { runCatching { JSONObject(it).optString("response") }.getOrNull() }

            AlertDialog.Builder(fragment.context)
                .setTitle(R.string.error)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show()
        }
    }

    override fun onFailure(
        call: Call<JsonElement?>,
        t: Throwable
    ) {
        Log.e("UploadsFragment", "onFailure", t)

        progressDialog.dismiss()
        if (!fragment.isAdded) return
        AlertDialog.Builder(fragment.context)
            .setTitle(R.string.error)
            .setMessage(t.message)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }
}
