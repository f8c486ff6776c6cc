/*
 * Shows the preference screen from R.xml.preferences. When the analytics entry is clicked, it
 * applies that entry's stored value to Firebase Analytics collection.
 */
package app.ui

import android.os.Bundle
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceManager
import com.google.firebase.analytics.FirebaseAnalytics
import de.lordenor.buchfreund.R

class PreferencesFragment : PreferenceFragmentCompat() {

    override fun onPreferenceTreeClick(preference: Preference): Boolean {
        if (preference.key == "analytics") {
            val sharedPrefs = PreferenceManager.getDefaultSharedPreferences(requireActivity())
            // Defaults to true when nothing is stored under the key.
            val analytics = sharedPrefs.getBoolean("analytics", true)
            FirebaseAnalytics.getInstance(requireActivity()).setAnalyticsCollectionEnabled(analytics)
        }

        // Delegating keeps the default click handling, such as opening nested screens or
        // fragments.
        return super.onPreferenceTreeClick(preference)
    }

    override fun onCreatePreferences(bundle: Bundle?, s: String?) {
        loadPreferences(s)
    }

    private fun loadPreferences(rootKey: String?) {
        setPreferencesFromResource(R.xml.preferences, rootKey)
    }
}
