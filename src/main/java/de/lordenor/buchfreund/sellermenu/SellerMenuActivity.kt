package de.lordenor.buchfreund.sellermenu

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager
import androidx.viewbinding.ViewBindings
import appbar.AppBarBinding
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import databinding.ActivitySellerMenuBinding
import de.lordenor.buchfreund.R
import java.io.File
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import app.upload.DirectContactsHostFragment
import app.upload.PriceSuggestionsHostFragment
import app.upload.SellerSearchHostFragment
import app.upload.SellerApiClient
import app.upload.UploadsHostFragment
import util.MenuUtils

class SellerMenuActivity : AppCompatActivity() {
    /**
     * A missing stored key sends no request, so the callback never runs and the activity stays
     * open.
     */
    companion object AuthChecker {
        /** Use a callback that returns if the key is valid. */
        fun verifyApiKey(context: Context, callback: (Boolean) -> Unit) {
            // Read API key from shared preferences
            PreferenceManager.getDefaultSharedPreferences(context)
                .getString("sellerAPIKey", null)?.let { APIKey: String ->
                    SellerApiClient.sellerApi
                        .checkSellerAuth(APIKey).enqueue(AuthCallback(callback))
                }
        }

        /**
         * Reports the server's verdict on the stored key (a JSON boolean) to the caller; an answer
         * without a body counts as false.
         */
        class AuthCallback(val callback : (Boolean) -> Unit) : Callback<JsonElement> {
            override fun onResponse(call: Call<JsonElement>, response: Response<JsonElement>) {
                callback(response.body()?.asBoolean ?: false)
            }

            /**
             * A failed request is only logged and the callback is not invoked, so a network error
             * never logs the seller out.
             */
            override fun onFailure(call: Call<JsonElement>, t: Throwable) {
                Log.e("SellerMenuActivity", "onFailure: call.request()=[${call.request()}]", t)
            }
        }
    }

    lateinit var binding: ActivitySellerMenuBinding
    lateinit var searchFragment: SellerSearchHostFragment
    lateinit var directContactsFragment: DirectContactsHostFragment
    lateinit var priceSuggestionsFragment: PriceSuggestionsHostFragment
    lateinit var uploadsFragment: UploadsHostFragment
    lateinit var activeFragment: Fragment

    /** Update the badge count of the uploads tab to reflect the number of medias
     *  waiting for uploads. */
    fun updateUploadsBadge() {
        // Throws if no seller id is stored.
        var sellerId = PreferenceManager.getDefaultSharedPreferences(this)
            .getString("sellerId", null)!!
        // Counts pending files in both the seller's folder and the seller's video folder. For
        // example, 3 files plus 2 videos shows a badge of 5. A missing folder lists as null and
        // adds nothing.
        var uploadCount = 0
        File(filesDir, sellerId).list()?.let { list: Array<String> ->
            uploadCount += list.size
        }
        File(filesDir, "videos/$sellerId").list()?.let { list: Array<String> ->
            uploadCount += list.size
        }
        // With nothing pending the badge is removed rather than showing zero.
        if (uploadCount > 0) {
            binding.navView.getOrCreateBadge(R.id.navigation_uploads).number = uploadCount
        }
        else {
            binding.navView.removeBadge(R.id.navigation_uploads)
        }
    }

    /**
     * The innermost back stack is popped first, so Back undoes the latest step inside a tab before
     * the activity closes.
     */
    override fun onBackPressed() {
        // In the search screen pop the back stack of the results first, then the one of the
        // active screen, and only then close the activity.
        val act = activeFragment
        if (act is SellerSearchHostFragment) {
            val resultsFragment = act.childFragmentManager.findFragmentByTag("RESULTS")
            if (resultsFragment != null && resultsFragment.childFragmentManager.backStackEntryCount > 0) {
                resultsFragment.childFragmentManager.popBackStack()
                return
            }
        }
        if (activeFragment.childFragmentManager.backStackEntryCount > 0) {
            activeFragment.childFragmentManager.popBackStack()
            return
        }
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflated without a parent because the root is passed to setContentView afterwards.
        val v = layoutInflater.inflate(R.layout.activity_seller_menu, null, false)
        val appbar = AppBarBinding.bind(requireChildView<View>(v, R.id.appbar))
        val mainFrame: FrameLayout = requireChildView(v, R.id.frame_main)
        val navView: BottomNavigationView = requireChildView(v, R.id.nav_view)
        binding = ActivitySellerMenuBinding(v as ConstraintLayout, appbar, navView)
        setContentView(binding.root)
        setSupportActionBar(binding.appBar.toolbar)
        binding.appBar.toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorTextSecondary))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        ContextCompat.getDrawable(this, R.drawable.ic_close_black_24dp)?.let {
            supportActionBar?.setHomeAsUpIndicator(MenuUtils.tintDrawable(it,this))
        }

        // Set title depending on seller id
        val sharedPref = PreferenceManager.getDefaultSharedPreferences(this)
        val sellerId = sharedPref.getString("sellerId", null)
        val sellerListJSON = sharedPref.getString("sellerListJSON", null)

        // Each list entry is read as an array of [id, name]. An unknown id or a missing list falls
        // back to showing the raw seller id as the title.
        if (sellerListJSON != null) {
            val sellerList = Gson().fromJson(sellerListJSON, JsonArray::class.java)
            val sellerEntry = sellerList.find { it.asJsonArray.get(0).asString == sellerId }
            if (sellerEntry != null) {
                val sellernameText = sellerEntry.asJsonArray.get(1).asString
                supportActionBar?.title = sellernameText
            }
            else supportActionBar?.title = sellerId
        }
        else supportActionBar?.title = sellerId

        // Place all four fragments in slots into the frame when first entering the activity. When
        // the activity is re-created then retrieve references to them from the framework in this
        // position as well.
        if (savedInstanceState != null) {
            // The framework re-adds the fragments itself after re-creation. New instances here
            // would stack duplicates into the frame, so only the references are collected.
            for (frag in supportFragmentManager.fragments) {
                when(frag) {
                    is SellerSearchHostFragment -> searchFragment = frag
                    is DirectContactsHostFragment -> directContactsFragment = frag
                    is PriceSuggestionsHostFragment -> priceSuggestionsFragment = frag
                    is UploadsHostFragment -> uploadsFragment = frag
                }
            }
            // Figure out and restore the currently active one.
            when (binding.navView.selectedItemId) {
                // If no branch matches, activeFragment is set below from the tab shown.
                R.id.navigation_direct_contacts -> activeFragment = directContactsFragment
                R.id.navigation_price_suggestions -> activeFragment = priceSuggestionsFragment
                R.id.navigation_search -> activeFragment = searchFragment
                R.id.navigation_uploads -> activeFragment = uploadsFragment
            }
            // The nav view restores its selection only after onCreate, so the tab shown is the one
            // the framework restored as not hidden.
            supportFragmentManager.fragments.firstOrNull { !it.isHidden }?.let { activeFragment = it }
        }
        // Create the fragments and put them in their slots.
        else {
            searchFragment = SellerSearchHostFragment()
            directContactsFragment = DirectContactsHostFragment()
            priceSuggestionsFragment = PriceSuggestionsHostFragment()
            uploadsFragment = UploadsHostFragment()
            activeFragment = searchFragment
            // All four screens are added once and the inactive ones hidden. Switching tabs then
            // only toggles visibility, and each screen keeps its state and its own back stack.
            supportFragmentManager.beginTransaction().apply {
                add(R.id.frame_main, searchFragment)
                add(R.id.frame_main, directContactsFragment)
                hide(directContactsFragment)
                add(R.id.frame_main, priceSuggestionsFragment)
                hide(priceSuggestionsFragment)
                add(R.id.frame_main, uploadsFragment)
                hide(uploadsFragment)
            }.commit()
        }

        // Connect the navbar
        binding.navView.setOnItemSelectedListener { item ->
            replaceScreen(item.itemId)
            // Returning true marks the tapped item as selected.
            true
        }

        // Verify that our API key is not outdated, otherwise inform the user and log out.
        AuthChecker.verifyApiKey(this) { isAuthOK ->
            if (!isAuthOK) {
                // An invalid key removes the stored seller id and key together, so the next
                // start is logged out, then closes this screen.
                Toast.makeText(this@SellerMenuActivity, R.string.automatic_seller_logout, Toast.LENGTH_LONG).show()
                PreferenceManager.getDefaultSharedPreferences(this@SellerMenuActivity).edit()
                    .remove("sellerId")
                    .remove("sellerAPIKey").apply()
                finish()
            }
        }
    }

    /** Find a required view of the inflated layout; a missing one fails with its resource name. */
    private fun <T : View> requireChildView(root: View, id: Int): T =
        ViewBindings.findChildViewById<T>(root, id)
            ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(id))

    /** Show the screen of the selected navigation item and hide the one shown before. */
    private fun replaceScreen(which: Int) {
        // An unknown item id commits an empty transaction and leaves activeFragment unchanged.
        val transaction = supportFragmentManager.beginTransaction()
        when (which) {
            R.id.navigation_search -> {
                // Hiding the current screen before switching keeps exactly one screen visible at a
                // time.
                transaction.hide(activeFragment)
                transaction.show(searchFragment)
                activeFragment = searchFragment
            }
            R.id.navigation_direct_contacts -> {
                transaction.hide(activeFragment)
                transaction.show(directContactsFragment)
                activeFragment = directContactsFragment
            }
            R.id.navigation_price_suggestions -> {
                transaction.hide(activeFragment)
                transaction.show(priceSuggestionsFragment)
                activeFragment = priceSuggestionsFragment
            }
            R.id.navigation_uploads -> {
                transaction.hide(activeFragment)
                transaction.show(uploadsFragment)
                activeFragment = uploadsFragment
            }
        }
        transaction.commit()
    }

    override fun onOptionsItemSelected(item: MenuItem) =
        if (item.itemId == android.R.id.home) {
            // The close icon calls the base back handling directly, so it skips the tabs' back
            // stacks and leaves the activity at once.
            super.onBackPressed()
            true
        } else super.onOptionsItemSelected(item)
}
