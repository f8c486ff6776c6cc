/*
 * Builds the whole screen in code rather than from a layout resource. A toolbar sits on top, and
 * below it a scrolling column holds the about text, four link buttons and an empty container for
 * PreferencesFragment. The container must carry its id before the fragment transaction runs,
 * because the fragment manager finds it by R.id.about_preferences.
 */
package de.lordenor.buchfreund

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat

import app.ui.ClickDispatcher
import app.ui.ClickHandler
import app.ui.ClickHandler2
import app.ui.DispatchClickListener
import app.ui.PreferencesFragment

import com.google.android.material.appbar.MaterialToolbar

import util.MenuUtils

/**
 * The start page's info screen: what the app is, and the shop's legal pages (terms, imprint,
 * returns, privacy), each opened in the browser, and the app's settings.
 */
class AboutActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val toolbar = MaterialToolbar(this).apply {
            setTitle(R.string.about_title)
            setBackgroundResource(R.color.colorPrimary)
            setTitleTextColor(ContextCompat.getColor(this@AboutActivity, R.color.white))
            // The back arrow is tinted through MenuUtils once it loads. If getDrawable returns
            // null, the toolbar shows no navigation icon.
            navigationIcon = ContextCompat.getDrawable(this@AboutActivity, R.drawable.ic_arrow_back_black_24dp)?.let { MenuUtils.tintDrawable(it, this@AboutActivity) }
            setNavigationOnClickListener { finish() }
        }

        val content = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            // Converts 16 dp to pixels, truncated by toInt: density 2.0 gives 32 px, and density
            // 2.625 gives 42 px.
            val padding = (16 * resources.displayMetrics.density).toInt()
            setPadding(padding, padding, padding, padding)
            addView(TextView(this@AboutActivity).apply { setText(R.string.about_text) })
            // Each of the four listener classes is built with this activity and index 0.
            // AdvancedSearchFragment builds the same classes with other indexes.
            addView(linkButton(R.string.terms_and_conditions, ClickHandler2(this@AboutActivity, 0)))
            addView(linkButton(R.string.about_imprint, DispatchClickListener(this@AboutActivity, 0)))
            addView(linkButton(R.string.about_returns, ClickDispatcher(this@AboutActivity, 0)))
            addView(linkButton(R.string.privacy_policy, ClickHandler(this@AboutActivity, 0)))
            // the app's settings (the "analytics" switch MainActivity reads at start)
            addView(FrameLayout(this@AboutActivity).apply { id = R.id.about_preferences })
        }

        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(toolbar, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            // Height 0 with weight 1 lets the ScrollView take all the height left under the
            // wrap-content toolbar.
            addView(ScrollView(this@AboutActivity).apply { addView(content) },
                LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        })

        // On recreation the fragment manager restores the PreferencesFragment it already holds.
        // Adding one only on a fresh start avoids a second copy in the container.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(R.id.about_preferences, PreferencesFragment()).commit()
        }
    }

    /**
     * text is a string resource id, passed to Button.setText(int).
     */
    private fun linkButton(text: Int, listener: View.OnClickListener) =
        Button(this).apply {
            setText(text)
            setOnClickListener(listener)
        }

    /** Shows a page of the shop's website in the browser. */
    fun openUrl(url: String) {
        // Builds a Custom Tabs intent with default options and opens the parsed address with it.
        CustomTabsIntent.Builder().build().launchUrl(this, Uri.parse(url))
    }

    companion object {
        const val DEFAULT_INDEX = 0
    }
}
