/*
 * Runs the main screen: a bottom navigation whose tabs are five fragments kept in one map and
 * switched by hiding and showing them. Badges for home files, wishlist items and cart books are
 * read from the default shared preferences. onCreate migrates and seeds those preferences and
 * starts background refreshes whose callbacks write results back there. It also arms a cart
 * reminder alarm, restores the fragment map and selected tab after recreation, and then handles
 * deep links and push extras. Cart and wishlist results come back through CartCallback and
 * WishlistSyncCallback, which call updateCartBadge, syncWishlists and updateWishlistBadge. Back
 * presses pop nested child back stacks before the activity itself handles them.
 */
package de.lordenor.buchfreund

import android.app.AlarmManager
import android.app.AlertDialog
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.Menu
import android.view.MenuItem
import android.view.inputmethod.InputMethodManager
import android.widget.SearchView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NotificationManagerCompat
import androidx.emoji2.text.k_2
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson

import databinding.ActivityMainBinding

import de.lordenor.buchfreund.model.Book
import de.lordenor.buchfreund.model.CartRequest
import de.lordenor.buchfreund.model.Search
import de.lordenor.buchfreund.model.Wishlist
import de.lordenor.buchfreund.model.WishlistItem
import de.lordenor.buchfreund.sellermenu.SellerMenuActivity

import java.io.File
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Currency
import java.util.Date
import java.util.Locale
import java.util.UUID

import listeners.ItemSelectedListener

import org.json.JSONArray

import app.ui.AntiquariansHostFragment
import app.ui.ApiClient
import app.ui.MainAndResultsBackStackListener
import app.ui.BookResultsFragment
import app.ui.SearchResultsFragment
import app.ui.PriceOfferDetailsCallback
import app.ui.SearchFragment
import app.ui.SearchRunnable
import app.ui.SellerListCallback
import app.ui.ShippingRegionsCallback
import app.ui.ShoppingCartFragment
import app.ui.StartFragment
import app.ui.StatesCacheCallback
import app.upload.SellerApiClient

import tasks.SearchTask

import utils.isToday

class MainActivity : AppCompatActivity() {

    /**
     * Set in onCreate before anything touches the bottom navigation; calling a badge method before
     * that throws UninitializedPropertyAccessException.
     */
    lateinit var binding: ActivityMainBinding

    /**
     * Key in fragments of the fragment now shown in frame_main, or null before the first switch;
     * saved in onSaveInstanceState and read back in onCreate.
     */
    var currentTag: String? = null
        private set

    /** In search bar typed string saved for recreations */
    var searchString: String? = null
        private set

    /**
     * Entries are replaced by the restored instances in onCreate after recreation, so
     * switchFragment always hides and shows the objects the FragmentManager actually holds
     * rather than fresh copies.
     */
    val fragments = hashMapOf<String, Fragment>().apply {
        // The keys are the fragments' own tag constants, and switchFragment also uses them as
        // FragmentManager tags, so a key and the tag it is added under always match.
        put(StartFragment.tag, StartFragment())
        put(SearchFragment.tag, SearchFragment())
        put(BookResultsFragment.tag, BookResultsFragment())
        put(AntiquariansHostFragment.tag, AntiquariansHostFragment())
        put(ShoppingCartFragment.TAG, ShoppingCartFragment())
    }

    /**
     * Opens the search for links to search results or portal orders.
     */
    fun handleDeepLink(intent: Intent) {
        // Only ACTION_VIEW intents that carry a Uri are acted on; any other intent returns without
        // effect.
        val action = intent.action
        val data: Uri? = intent.data

        if (Intent.ACTION_VIEW == action && data != null) {

            // Needs an exact path match. Every query parameter is optional, and absent text
            // parameters become null fields of the Search.
            if(data.path == "/de/suche/ergebnisse"){

                // getBooleanQueryParameter yields false when the key is missing or its value is
                // "false" or "0", and true for any other value, so "bild=1" sets with_picture.
                val search = Search(
                        search_term = data.getQueryParameter("stichwort"),
                        title = data.getQueryParameter("titel"),
                        isbn = data.getQueryParameter("isbn"),
                        author = data.getQueryParameter("autor"),
                        publisher = data.getQueryParameter("verlag"),
                        publication_year_from = data.getQueryParameter("erscheinungsjahr_von"),
                        publication_year_to = data.getQueryParameter("erscheinungsjahr_bis"),
                        order_number = data.getQueryParameter("bestellnummer"),
                        seller_id = data.getQueryParameter("verkaeufer")?.toIntOrNull(),
                        first_edition = data.getBooleanQueryParameter("erstausgabe", false),
                        dust_jacket = data.getBooleanQueryParameter("schutzumschlag", false),
                        signed = data.getBooleanQueryParameter("signiert", false),
                        with_picture = data.getBooleanQueryParameter("bild", false)
                )

                // Posted 500 ms later on the main looper, so the search starts only after the
                // current onCreate or onNewIntent call has returned.
                Handler(Looper.getMainLooper()).postDelayed(SearchRunnable(this, search), 500)

            } else if(data.path?.startsWith("/de/portalOrder") == true) {
                // A non-numeric "a" parameter gives a null seller_id through toIntOrNull instead
                // of throwing.
                val search = Search(order_number = data.getQueryParameter("bnr"), seller_id = data.getQueryParameter("a")?.toIntOrNull())

                Handler(Looper.getMainLooper()).postDelayed(SearchTask(this, search, 1), 500)
            }
        }
    }

    /**
     * Handles seller notification extras.
     */
    fun handlePushExtras(intent: Intent) {

        // The checks below are independent of each other, so one intent can open the cart tab and
        // also fetch seller details.
        val extras = intent.extras ?: return

        // the cart reminder (ShoppingCartAlarmReceiver) opens the cart tab
        if (extras.getBoolean(ShoppingCartAlarmReceiver.EXTRA_OPEN_SHOPPING_CART)) {
            // Setting selectedItemId runs the navigation's item-selected listener just as a tap on
            // the cart tab would.
            binding.bottomNavigation.selectedItemId = R.id.action_shopping_cart
        }

        /**
         * seller user request
         */
        extras.getString("user_request_id")?.let {id ->

            val userRequestId = id.toInt()
            val prefs = PreferenceManager.getDefaultSharedPreferences(this)
            val apiKey: String? = prefs.getString("sellerAPIKey", null)
            // Seller requests need a stored seller API key; without one the id from the push is
            // dropped.
            if (apiKey != null) {
                SellerApiClient.sellerApi.getUserRequestDetails(apiKey, userRequestId).enqueue(
                    UserRequestCallback(
                        prefs,
                        this
                    )
                )
            }
        }

        /**
         * seller price offer
         */
        extras.getString("user_price_offer_id")?.let { id ->

            val priceOfferId = id.toInt()
            // Same pattern as the user request above, but the result goes to
            // PriceOfferDetailsCallback.
            val prefs = PreferenceManager.getDefaultSharedPreferences(this)
            val apiKey: String? = prefs.getString("sellerAPIKey", null)
            if (apiKey != null) {
                SellerApiClient.sellerApi.getUserPriceOfferDetails(apiKey, priceOfferId).enqueue(PriceOfferDetailsCallback(this))
            }
        }


    }

    fun showSearchResults(search: Search, dataSource: Int, sourceIndex: Int) {

        // Without a SearchFragment in the map the call does nothing.
        val fragment = fragments[SearchFragment.tag] ?: return

        // The search travels as a JSON string because a Bundle cannot hold the Search object
        // directly.
        val searchJSON = Gson().toJson(search)

        // On the search tab the results open as a child of SearchFragment right away. On any other
        // tab the query is stored as SearchFragment's arguments and the tab switch follows.
        if (binding.bottomNavigation.selectedItemId == R.id.action_search) {
            // recorded in the search history like a search started by the tab switch below
            SearchFragment.historyStore.saveSearchHistory(this, search, dataSource)
            val searchResultsFragment = SearchResultsFragment()
            searchResultsFragment.arguments = Bundle().apply {
                putString("searchJSON", searchJSON)
                putInt("dataSource", dataSource)
                putInt("sourceIndex", sourceIndex)
            }
            // Keeps at most one "RESULTS" child. The old one is removed in the same back-stack
            // transaction, so a back press removes the new results and brings the old ones back.
            val oldResultsFragment = fragment.childFragmentManager.findFragmentByTag("RESULTS")

            fragment.childFragmentManager.beginTransaction().apply {
                oldResultsFragment?.let {
                    remove(it)
                }
                add(R.id.frame_search, searchResultsFragment, "RESULTS")
                addToBackStack(null)
                commit()
            }
        } else {
            // These arguments replace any earlier ones on the SearchFragment instance.
            fragment.arguments = Bundle().apply {
                putString("searchJSON", searchJSON)
                putInt("dataSource", dataSource)
                putInt("sourceIndex", sourceIndex)
            }
            binding.bottomNavigation.selectedItemId = R.id.action_search
        }
    }

    /**
     * fragmentTag must be a key of fragments, because the !! below throws for any other tag.
     */
    fun switchFragment(fragmentTag: String, isTab: Boolean) {

        // Reselecting the tab already shown commits no transaction.
        if (currentTag == fragmentTag) return

        val fragmentManager = supportFragmentManager
        val transaction = fragmentManager.beginTransaction()

        if (isTab) {
            // Tab switches let the FragmentManager reorder and merge the hide and show operations
            // of this transaction.
            transaction.setReorderingAllowed(true)
        }

        if (currentTag != null) {
            // The !! requires currentTag to be one of the five keys above; a restored tag outside
            // them throws. Tabs are hidden and shown (not detached), so they keep their views
            // and their onHiddenChanged runs.
            transaction.hide(fragments[currentTag]!!)
        }

        // Looks up by tag in the FragmentManager, not the map: a hidden fragment stays
        // registered there, so it is shown again instead of being added a second time.
        if (supportFragmentManager.findFragmentByTag(fragmentTag) != null) {
            //if the fragment exists, show it.
            transaction.show(fragments[fragmentTag]!!)
        } else {
            transaction.add(R.id.frame_main, fragments[fragmentTag]!!, fragmentTag)
        }

        // commit() runs asynchronously, but currentTag is updated at once, so a switch straight
        // after this one hides the fragment just requested.
        transaction.commit()

        currentTag = fragmentTag
    }

    fun updateHomeBadge() {

        // The nested StartLayoutFragment inside frame R.id.start refreshes its offline badge only
        // while both it and StartFragment are attached.
        val fragment = fragments[StartFragment.tag] as StartFragment
        if (fragment.isAdded) {
            val layout = fragment.childFragmentManager.findFragmentById(R.id.start) as? StartLayoutFragment
            if (layout != null && layout.isAdded) {
                layout.updateOfflineBadge()
            }
        }

        val prefs = PreferenceManager.getDefaultSharedPreferences(this)
        val sellerId = prefs.getString("sellerId", null)

        if (sellerId == null) {

            // no seller: no badge
            binding.bottomNavigation.removeBadge(R.id.action_home)

        } else {

            // The badge is the number of entries in two per-seller folders; for example 2 files
            // under the seller folder plus 3 videos show 5.
            val lastSeenPath = "${filesDir}/$sellerId"
            // list() returns null when the folder is missing, which counts as 0.
            val countLastSeen = File(lastSeenPath).list()?.size ?: 0

            val videoPath = "${filesDir}/videos/$sellerId"
            val countVideos = File(videoPath).list()?.size ?: 0

            val count = countLastSeen + countVideos

            if (count > 0) {
                binding.bottomNavigation.getOrCreateBadge(R.id.action_home).number = count
            } else {
                binding.bottomNavigation.removeBadge(R.id.action_home)
            }
        }
    }

    fun refreshCart() {

        val prefs = PreferenceManager.getDefaultSharedPreferences(this)

        // The country id defaults to 1, the same value onCreate seeds. CartCallback later stores
        // the book count and calls updateCartBadge.
        ApiClient.service.getCarts(
            CartRequest(
                prefs.getString("shoppingCartUUID", null), null,
                prefs.getInt("lastCountryId", 1),
                prefs.getString("lastCouponCode", null)
            )
        ).enqueue(CartCallback(prefs, this))
    }

    fun updateCartBadge() {
        val prefs = PreferenceManager.getDefaultSharedPreferences(this)
        // A missing key reads as 0, so the badge stays hidden until CartCallback has stored a
        // count.
        val count: Int = prefs.getInt("cnt_books", 0)

        if (count > 0) {
            binding.bottomNavigation.getOrCreateBadge(R.id.action_shopping_cart).number = count
        } else {
            binding.bottomNavigation.removeBadge(R.id.action_shopping_cart)
        }
    }

    fun updateWishlistBadge() {
        val prefs = PreferenceManager.getDefaultSharedPreferences(this)
        // A missing key removes the badge just as an empty list does.
        val wishlistsJSON = prefs.getString("wishlistsJSON", null)

        if (wishlistsJSON != null) {

            var count = 0
            // A TypeToken subclass is needed because List<Wishlist> loses its element type at
            // runtime and Gson could not build Wishlist objects otherwise.
            val typeToken = WishlistListTypeToken().type
            val wishlists = Gson().fromJson<List<Wishlist>>(wishlistsJSON, typeToken)

            // Counts items across all lists; for example lists with 3 and 0 items show a badge of
            // 3.
            for (wishlist in wishlists) {
                count += wishlist.wishlistItems.size
            }

            if (count > 0) {
                binding.bottomNavigation.getOrCreateBadge(R.id.action_wishlist).number = count
            } else {
                binding.bottomNavigation.removeBadge(R.id.action_wishlist)
            }
        } else {
            binding.bottomNavigation.removeBadge(R.id.action_wishlist)
        }
    }

    fun syncWishlists(localItems: List<WishlistItem>?) {

        val prefs = PreferenceManager.getDefaultSharedPreferences(this)

        // Without stored user auth there is no server wishlist, so nothing is synced.
        if (prefs.getString("userAuth", null) == null) {
            return
        }

        // A null localItems only downloads. WishlistSyncCallback then saves the lists and updates
        // the badge; after uploads it calls this method again with null.
        ApiClient.service.getWishlists().enqueue(WishlistSyncCallback(prefs, localItems, this@MainActivity))
    }

    override fun onBackPressed() {

        // With a null or unknown currentTag the map lookup gives null and the press falls through
        // to the default handling.
        fragments[currentTag]?.apply {

            // Pops only the first grandchild that has entries, so one press undoes one nested step
            // before the tab's own child stack is touched.
            for (fragment in childFragmentManager.fragments) {
                if (fragment.childFragmentManager.backStackEntryCount > 0) {
                    fragment.childFragmentManager.popBackStack()
                    return
                }
            }

            if (childFragmentManager.backStackEntryCount > 0) {
                childFragmentManager.popBackStack()
                return
            }

        }

        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate and before inflation so the views are built with
        // it.
        setTheme(R.style.Theme_Buchfreund)

        super.onCreate(savedInstanceState)

        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.appbar.toolbar)

        val prefs = PreferenceManager.getDefaultSharedPreferences(this)
        // Analytics is on unless the "analytics" preference is false; crash reporting is switched
        // on unconditionally.
        FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(prefs.getBoolean("analytics", true))
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)

        // one-time cleanup of old local storage
        if (!prefs.getBoolean("relaunch_migration", false)) {
            deleteFile("lastSeen")
            deleteFile("lastSearched")
            val editor = prefs.edit()
            // The migration flag is written in the same edit as the removals, so this cleanup runs
            // on one launch only.
            editor.remove("lastShippingZoneId")
                    .remove("favorites")
                    .remove("shoppingCartItemAmount")
                    .remove("addresses")
                    .putBoolean("relaunch_migration", true)
                    .apply()
        }

        // Removing the timestamp makes lastUpdate read 0 below, which forces a shipping regions
        // fetch on this same launch; this block must stay before that check.
        if (!prefs.getBoolean("shipping_region_migration", false)) {
            prefs.edit()
                    .remove("lastShippingRegionsUpdate")
                    .putBoolean("shipping_region_migration", true)
                    .apply()
        }

        // Set before any request below is enqueued, so the wishlist and address calls already
        // carry the user auth.
        prefs.getString("userAuth", null)?.let {
            ApiClient.userAuth = it
        }

        // Seeds defaults before refreshCart and updateWishlistBadge read these keys later in this
        // method.
        if (!prefs.contains("lastCountryId")) {
            prefs.edit().putInt("lastCountryId", 1).apply()
        }

        if (!prefs.contains("shoppingCartUUID")) {
            prefs.edit().putString("shoppingCartUUID", UUID.randomUUID().toString()).apply()
        }

        if (!prefs.contains("wishlistsJSON")) {

            // The pattern gives local time with a numeric zone offset such as "+0100".
            val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault())
            val defaultWishlist = Wishlist(ArrayList(), dateFormat.format(Date()))
            val defaultWishlistsJSON = Gson().toJson(listOf(defaultWishlist))
            prefs.edit().putString("wishlistsJSON", defaultWishlistsJSON).apply()
        }

        val sellerId = prefs.getString("sellerId", null)
        if (sellerId != null) {
            // delete local video files that are no longer listed in the stored video list

            val videoDir = File(filesDir, "videos/$sellerId")
            // listFiles() returns null for a missing folder, and that case is skipped like an
            // empty one.
            val localFiles = videoDir.listFiles()

            if (localFiles != null && localFiles.isNotEmpty()) {

                // With no stored list this becomes "[]", so no name is valid and every local video
                // of the seller is deleted.
                val videoListJSON = prefs.getString("videos/$sellerId", null) ?: "[]"
                val videoList = JSONArray(videoListJSON)

                val validFileNames = mutableListOf<String>()

                for (i in 0 until videoList.length()) {
                    val video = videoList.getJSONObject(i)
                    validFileNames.add(video.getString("path"))
                }

                for (localFile in localFiles) {
                    // Compares the file's full path with each stored "path" value, so only an
                    // exact full-path match keeps a file.
                    if (!validFileNames.contains(localFile.path)) {
                        localFile.delete()
                    }
                }
            }
        }

        run {
            val prefs = PreferenceManager.getDefaultSharedPreferences(this)
            val lastUpdate = prefs.getLong("lastShippingRegionsUpdate", 0)
            // 7 days are 604,800,000 ms; a stored 0 means never fetched and always triggers a
            // request.
            if (lastUpdate == 0L || System.currentTimeMillis() - lastUpdate > 7L * 24 * 60 * 60 * 1000) {
                // update shipping regions automatically every 7 days
                ApiClient.service.getShippingRegions().enqueue(ShippingRegionsCallback(prefs))
            }
        }

        run {
            val prefs = PreferenceManager.getDefaultSharedPreferences(this)
            val lastUpdate = prefs.getLong("lastStatesUpdate", 0L)
            if (lastUpdate == 0L || System.currentTimeMillis() - lastUpdate > 7L * 24 * 60 * 60 * 1000) {
                // update states automatically every 7 days
                ApiClient.service.getStates().enqueue(StatesCacheCallback(prefs))
            }
        }

        run {
            val prefs = PreferenceManager.getDefaultSharedPreferences(this)
            val lastUpdate = prefs.getLong("lastAvailableSearchCountriesUpdate", 0L)
            if (lastUpdate == 0L || System.currentTimeMillis() - lastUpdate > 7L * 24 * 60 * 60 * 1000) {
                // update available search countries automatically every 7 days
                ApiClient.service.getAvailableSearchCountries().enqueue(CountriesCacheCallback(prefs))
            }
        }

        run {
            val prefs = PreferenceManager.getDefaultSharedPreferences(this)
            val lastUpdate = prefs.getLong("lastSellerListUpdate", 0L)
            // 24 hours are 86,400,000 ms, so the seller list is fetched at most once a day while
            // launches keep the timestamp fresh.
            if (lastUpdate == 0L || System.currentTimeMillis() - lastUpdate > 24L * 60 * 60 * 1000) {
                // update automatically every 24 hours
                ApiClient.service.getSellerList().enqueue(SellerListCallback(prefs))
            }
        }

        run {
            val prefs = PreferenceManager.getDefaultSharedPreferences(this)
            // Addresses belong to a logged-in user, so guests skip this request.
            if (prefs.getString("userAuth", null) != null) {
                ApiClient.service.getAddresses().enqueue(AddressesCacheCallback(prefs))
            }
        }

        // Runs after ApiClient.userAuth is set above, so the sync request is authenticated.
        syncWishlists(null)
        refreshCart()

        val alarmManager = getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val alarmIntent = PendingIntent.getBroadcast(
            this, 0, Intent(
                this, ShoppingCartAlarmReceiver::class.java
            ), if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) PendingIntent.FLAG_CANCEL_CURRENT else PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        // FLAG_CANCEL_CURRENT replaces the pending intent from an earlier launch, so every start
        // moves the single cart reminder to one day from now. ELAPSED_REALTIME does not wake a
        // sleeping device.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_DAY, alarmIntent)

        supportFragmentManager.addOnBackStackChangedListener(MainAndResultsBackStackListener(this, 0))

        // A saved state means the FragmentManager has already restored the fragments, so the map
        // entries are swapped for those instances instead of adding new ones.
        savedInstanceState?.let {

            // auto recreation
            supportFragmentManager.fragments.forEach {
                when (it) {
                    is StartFragment -> {
                        fragments[StartFragment.tag] = it
                    }
                    is SearchFragment -> {
                        fragments[SearchFragment.tag] = it
                    }
                    is BookResultsFragment -> {
                        fragments[BookResultsFragment.tag] = it
                    }
                    is AntiquariansHostFragment -> {
                        fragments[AntiquariansHostFragment.tag] = it
                    }
                    is ShoppingCartFragment -> {
                        fragments[ShoppingCartFragment.TAG] = it
                    }
                }
            }

            // Null if nothing was saved; switchFragment then has no fragment to hide.
            currentTag = it.getString("lastSelectedFragmentTag")
            if (currentTag == StartFragment.tag) {
                // The start screen itself shows when its child back stack is empty; otherwise a
                // nested "last seen" screen is on top and needs the title and up arrow.
                val startFragmentVisible = fragments[StartFragment.tag]?.childFragmentManager?.backStackEntryCount == 0
                supportActionBar?.setDisplayHomeAsUpEnabled(!startFragmentVisible)
                when {
                    startFragmentVisible -> supportActionBar?.hide()
                    else -> supportActionBar?.setTitle(R.string.last_seen)
                }
            }

            // Read by onCreateOptionsMenu to put the earlier query back into the antiquarian
            // search field.
            searchString = it.getString("searchString")
        } ?: run {
            // On a fresh start the start tab is added directly, without its action bar.
            supportActionBar?.hide()
            switchFragment(StartFragment.tag, true)
        }

        // Installed after the restore or the initial switch above, so the starting tab is not
        // routed through the listener.
        binding.bottomNavigation.setOnItemSelectedListener(ItemSelectedListener(this, 7))

        /**
         * update badge for new files in internal storage
         */
        updateHomeBadge()

        /**
         * load wishlists from preferences and update wishlist badge
         */
        updateWishlistBadge()

        /**
         * load cart from preferences and update cart badge
         */
        updateCartBadge()

        /**
         * handle deep links unless the activity was launched from history
         */
        if ((intent.flags and Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0) {
            // Skipping launches from the recents list keeps an old deep link from opening its
            // search again.
            handleDeepLink(intent)
        }

        /**
         * handle push on start
         */
        handlePushExtras(intent)

        /**
         * ask for notifications if logged in as seller and notifications disabled in system settings
         */
        prefs.getString("sellerId", null)?.let { // if logged in seller
            val notificationManagerCompat = NotificationManagerCompat.from(this)
            // On Android O and later a disabled fallback channel counts as disabled as well; when
            // that channel does not exist, only the app-level setting decides.
            var enabled = notificationManagerCompat.areNotificationsEnabled()

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                val notificationChannel = notificationManager.getNotificationChannel("fcm_fallback_notification_channel")
                if (notificationChannel != null) {
                    enabled = enabled && (notificationChannel.importance != NotificationManager.IMPORTANCE_NONE)
                }
            }

            if (!enabled) {

                // The "don't ask again" button sets this flag, and the else branch below clears it
                // once notifications are on, so a later disable prompts again.
                if (!prefs.getBoolean("skip_seller_prompt_to_enable_notifications", false)) {
                    val lastTimePrompted = prefs.getLong("last_time_seller_prompted_to_enable_notifications", 0)
                    val lastPrompted = Date(lastTimePrompted)
                    // Prompts at most once per calendar day.
                    if (!isToday(lastPrompted)) {
                        AlertDialog.Builder(this)
                            .setTitle(R.string.seller_notifications_dialog_title)
                            .setMessage(R.string.seller_notifications_dialog_message)
                            .setPositiveButton(R.string.seller_notifications_enable) { dialog: DialogInterface, which: Int ->
                                val i = Intent().apply {
                                    // Before Android O there is no public constant for this
                                    // screen, so the raw action string and the extras
                                    // "app_package" and "app_uid" are used.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        action = android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS
                                        putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, packageName)
                                    } else {
                                        action = "android.settings.APP_NOTIFICATION_SETTINGS"
                                        putExtra("app_package", packageName)
                                        putExtra("app_uid", applicationInfo.uid)
                                    }
                                }
                                startActivity(i)
                            }
                            .setNegativeButton(R.string.later, null)
                            .setNeutralButton(R.string.dont_ask_again) { dialog: DialogInterface, which: Int ->
                                prefs.edit().putBoolean("skip_seller_prompt_to_enable_notifications", true).apply()
                            }
                        .show()

                        // The timestamp is written when the dialog is shown, whichever button is
                        // pressed later.
                        prefs.edit()
                            .putLong(
                                "last_time_seller_prompted_to_enable_notifications",
                                System.currentTimeMillis()
                            )
                        .apply()
                    }
                }
            } else {
                prefs.edit().putBoolean("skip_seller_prompt_to_enable_notifications", false).apply()
            }
        }

        // count app starts; from the fourth start on run the delayed task
        val completedCount = prefs.getInt("process_completed_count", 0) + 1
        prefs.edit()
                .putInt("process_completed_count", completedCount)
                .apply()
        if (completedCount >= 4) {
            Handler(Looper.getMainLooper()).postDelayed(k_2(this, 3), 2000)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The search menu exists only on the antiquarians tab; other tabs get the default menu.
        if (binding.bottomNavigation.selectedItemId == R.id.action_antiquarians) {
            menuInflater.inflate(R.menu.search_antiquarians, menu)

            val menuItem = menu.findItem(R.id.search) ?: return true

            val fragment = fragments[AntiquariansHostFragment.tag] as AntiquariansHostFragment
            // The search item is shown while the host has no child back stack, or while it is not
            // yet added.
            menuItem.setVisible(!fragment.isAdded || fragment.childFragmentManager.backStackEntryCount == 0)

            val searchView = menuItem.actionView as SearchView
            searchView.apply {
                setIconifiedByDefault(false)
                // Int.MAX_VALUE lets the expanded search field fill the whole toolbar.
                maxWidth = Int.MAX_VALUE
                queryHint = getString(R.string.search_antiquarian)
                setQuery(searchString, false)
                setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                    override fun onQueryTextSubmit(query: String?): Boolean {
                        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        // Submitting only hides the keyboard; the list is already filtered on each
                        // keystroke.
                        imm.hideSoftInputFromWindow(searchView.windowToken, 0)
                        return true
                    }

                    override fun onQueryTextChange(query: String?): Boolean {
                        searchString = query

                        (fragment.childFragmentManager.findFragmentById(R.id.antiquarians) as AntiquariansListFragment).let {
                            // Restarts from page 1. The size is read before clear() so the removal
                            // notice covers every old row; for example 20 loaded rows give
                            // notifyItemRangeRemoved(0, 20) before the reload.
                            it.searchQuery = query ?: ""
                            it.page = 1
                            val cnt: Int = it.antiquarians.size
                            it.antiquarians.clear()
                            it.binding!!.recyclerView.adapter?.notifyItemRangeRemoved(0, cnt)
                            it.loadAntiquarians()
                        }

                        return true
                    }
                })
            }
            return true
        } else {
            return super.onCreateOptionsMenu(menu);
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handlePushExtras(intent)
        // Unlike onCreate, this does not check the launched-from-history flag and handles push
        // extras before the deep link.
        handleDeepLink(intent)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // The toolbar's up arrow uses the same nested back-stack logic as the back button.
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Both values are read back in onCreate under the same keys.
        outState.putString("lastSelectedFragmentTag", currentTag)
        outState.putString("searchString", searchString)
    }

    override fun onStart() {
        super.onStart()

        // if seller logged in
        PreferenceManager.getDefaultSharedPreferences(this).getString("sellerAPIKey", null)?.let {
            // Checks the stored seller API key on every start. On failure both seller keys are
            // removed, and updateHomeBadge then finds no sellerId and removes the home badge.
            SellerApiClient.sellerApi.checkSellerAuth(it).enqueue(
                SellerMenuActivity.AuthChecker.AuthCallback { success ->
                    if (!success) {
                        Toast.makeText(
                            this@MainActivity,
                            R.string.automatic_seller_logout,
                            Toast.LENGTH_LONG
                        )
                            .show()
                        PreferenceManager.getDefaultSharedPreferences(this@MainActivity).edit().remove("sellerId")
                            .remove("sellerAPIKey").apply()
                        updateHomeBadge()
                    }
                }
            )
        }
    }

    companion object {

        /**
         * Builds a plain-text share message from title, optional author and price, followed by
         * fixed store lines, and opens the system chooser.
         */
        fun shareBook(context: Context, book: Book) {

            val shareString = StringBuilder()

            // title
            shareString.append(book.title).append("\n")

            // author
            if (book.author != null) {
                shareString.append(book.author).append("\n")
            }

            // price
            val format = NumberFormat.getCurrencyInstance().apply {
                // book.currency must be an ISO 4217 code for Currency.getInstance. The amount uses
                // the device locale and prefers discountPrice over price; for example a null
                // discount and a price of 12.5 in EUR give "12,50 €" in a German locale.
                currency = Currency.getInstance(book.currency)
            }.format(book.discountPrice ?: book.price)
            shareString.append(format).append("\n")

            shareString.append("\n")
            shareString.append(context.getString(R.string.found_in_buchfreund)).append("\n")
            shareString.append("App Store: https://apps.apple.com/de/app/example-books/id0000000000?ls=1").append("\n")
            shareString.append("Google Play: https://play.google.com/store/apps/details?id=com.example.books").append("\n")

            val sharingIntent = Intent(Intent.ACTION_SEND)
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareString.toString())
            sharingIntent.type = "text/plain"
            context.startActivity(Intent.createChooser(
                sharingIntent,
                context.getString(R.string.share)
            ))
        }
    }
}
