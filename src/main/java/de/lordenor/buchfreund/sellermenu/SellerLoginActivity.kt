/*
 * Builds its screen in code and turns one QR scan into one device-login request. Control runs from
 * onCreate, which wires the scan button, through scanLauncher's callback when the scan activity
 * returns, to login, which enqueues the network call whose answer SellerLoginCallback handles.
 * scanLauncher is created as a property initializer, so it is registered while the activity is
 * being constructed and before it starts, which registerForActivityResult requires.
 */
package de.lordenor.buchfreund.sellermenu

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import app.ui.ClickHandler
import app.upload.SellerApiClient
import app.upload.SellerLoginCallback
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.material.button.MaterialButton
import de.lordenor.buchfreund.R

/**
 * Logs this device in as a seller. The seller key is read from a QR code scanned with
 * BarcodeCaptureActivity (the scan button, ClickHandler type 5) and sent to `{key}/device/login`;
 * SellerLoginCallback stores the key and the seller id and opens the seller menu, or says that the
 * key was refused.
 */
class SellerLoginActivity : AppCompatActivity() {
    companion object {
        const val DEFAULT_INDEX = 0
        private const val TAG = "SellerLoginActivity"
    }

    /**
     * Receives the scan: a result code of 0 with a "Barcode" extra carries the key, as on the start
     * page.
     */
    @JvmField
    val scanLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { activityResult ->
            if (activityResult.resultCode == CommonStatusCodes.SUCCESS) {
                // The data Intent is read with ?., so a success code that comes back without an
                // Intent is handled like a missing extra.
                val barcode = activityResult.data?.getParcelableExtra<r4.a_2>("Barcode")
                if (barcode != null) {
                    Log.d(TAG, "Barcode read")
                    login(barcode.p)
                } else {
                    // CommonStatusCodes.SUCCESS is 0, the same value as Activity.RESULT_CANCELED,
                    // so a scan activity that finishes with RESULT_CANCELED and no data also lands
                    // in the success branch and ends here with barcode_failure.
                    Toast.makeText(this, R.string.barcode_failure, Toast.LENGTH_SHORT).show()
                }
            } else {
                // Any other result code is turned into its name with getStatusCodeString and put
                // into the barcode_error text.
                Toast.makeText(
                    this,
                    getString(R.string.barcode_error, CommonStatusCodes.getStatusCodeString(activityResult.resultCode)),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 24 dp in pixels for this screen's density, for example 72 px at density 3.0; the hint
        // uses half of it above and all of it below.
        val padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24f, resources.displayMetrics).toInt()
        val title = TextView(this).apply {
            setText(R.string.seller_login_title)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 22f)
        }
        val hint = TextView(this).apply {
            setText(R.string.seller_login_hint)
            setPadding(0, padding / 2, 0, padding)
        }
        val scanButton = MaterialButton(this).apply {
            id = R.id.button_scan
            setText(R.string.seller_login_scan)
            setOnClickListener(ClickHandler(this@SellerLoginActivity, 5))
        }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding, padding, padding)
            addView(title)
            addView(hint)
            addView(scanButton)
        })
    }

    /** Sends the key to the device login; the answer goes to SellerLoginCallback. */
    fun login(apiKey: String) {
        // enqueue sends the request off the main thread and answers later; the key is handed to
        // SellerLoginCallback as well, since the callback is what stores it. Each scan starts its
        // own request.
        SellerApiClient.sellerApi.deviceLogin(apiKey).enqueue(SellerLoginCallback(this, apiKey))
    }
}
