/*
 * Hosts a WebView for the payment page and checks every navigation it makes: the first one that
 * reaches the shop's host finishes the activity with RESULT_OK, and anything else keeps loading
 * inside the WebView. onCreate sets RESULT_CANCELED first, so any other way out reports a cancel,
 * and both results carry the token from the starting intent.
 */
package de.lordenor.buchfreund

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.app.AppCompatActivity

/**
 * Shows PayPal's payment page (extra "de.lordenor.buchfreund.PayPalURL"). When PayPal sends the
 * user back to the shop's website the payment is done on PayPal's side and the activity returns
 * RESULT_OK; Back returns RESULT_CANCELED. Either way the result carries the payment token
 * (extra "de.lordenor.buchfreund.PayPalToken"), so the caller can ask the shop for the state of
 * the payment.
 */
class PayPalActivity : AppCompatActivity() {

    private var token: String? = null

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.paypal)

        token = intent.getStringExtra(EXTRA_TOKEN)
        // The system property, when set, replaces the built-in shop address; only its host is
        // compared later.
        val shopHost = Uri.parse(System.getProperty("api.baseUrl") ?: SHOP_URL).host

        val webView = WebView(this)
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = object : WebViewClient() {
            // Returning true stops the WebView from loading the URL itself; false lets it
            // continue.
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean =
                returnedToShop(request.url, shopHost)

            // The older string variant routes to the same check for platform versions that still
            // call it.
            @Deprecated("Deprecated in Java")
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean =
                returnedToShop(Uri.parse(url), shopHost)
        }
        setContentView(webView)

        intent.getStringExtra(EXTRA_URL)?.let { webView.loadUrl(it) }
        setResult(Activity.RESULT_CANCELED, resultData())
    }

    /** PayPal's redirect back to the shop ends the payment page. */
    private fun returnedToShop(url: Uri, shopHost: String?): Boolean {
        // The hosts must match exactly, so another subdomain of the shop does not end the page.
        if (url.host != shopHost) return false
        setResult(Activity.RESULT_OK, resultData())
        finish()
        return true
    }

    private fun resultData() = Intent().putExtra(EXTRA_TOKEN, token)

    companion object {
        const val EXTRA_URL = "de.lordenor.buchfreund.PayPalURL"
        const val EXTRA_TOKEN = "de.lordenor.buchfreund.PayPalToken"
        private const val SHOP_URL = "https://www.shop.example/"
    }
}
