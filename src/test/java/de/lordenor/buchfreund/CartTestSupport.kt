/*
 * CartScreen sets up one cart scenario per test. Its property initialisers start the stub server.
 * init then writes the device's cart UUID and any extra preferences, seeds the server cart through
 * the app's own API client, launches MainActivity and waits for the data the cart tab needs. The
 * other members read the tab as a test sees it: view lookups over the whole list tree, the
 * server's quantities, the badge, and whichever dialog is latest. The order matters, because
 * server must exist before init calls put.
 */
package de.lordenor.buchfreund

import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.ApiClient
import app.ui.ShoppingCartFragment
import de.lordenor.buchfreund.model.BookRequest
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubserver.StubServer
import java.text.NumberFormat
import java.util.Currency

/** The cart tab as a test sees it: the server's cart of this device, the tab's list and its dialogs. */
class CartScreen(vararg books: Pair<Int, Int>, prefs: Map<String, Any> = emptyMap()) {

    /**
     * A fixed UUID, so the cart seeded here is the one the app reads after launch.
     */
    val uuid = "warenkorb-test"
    /**
     * Runs as a property initialiser, before init, so the seeding requests below reach a fresh
     * server.
     */
    val server: StubServer = AppTestSupport.startServer()
    val activity: MainActivity
    /**
     * Formats in the default locale with EUR as the currency, which is how the tests build their
     * expected totals.
     */
    val euro: NumberFormat = NumberFormat.getCurrencyInstance().apply { currency = Currency.getInstance("EUR") }

    init {
        // Preferences are written before launch, so the app starts with this UUID and any country
        // or coupon given.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().apply {
            putString("shoppingCartUUID", uuid)
            // Int values are stored with putInt and all others as their string form. For example,
            // "lastCountryId" to 2 is stored as the int 2.
            prefs.forEach { (k, v) -> if (v is Int) putInt(k, v) else putString(k, v.toString()) }
        }.commit()
        // A userAuth entry also goes onto the API client, so the seeding requests below run logged
        // in.
        prefs["userAuth"]?.let { ApiClient.userAuth = it.toString() }
        for ((bookId, quantity) in books) put(bookId, quantity)
        activity = AppTestSupport.launch().get()
        // Launch is finished for the tests only once shippingRegionsJSON is stored. Shipping lines
        // and totals vary by country.
        assertTrue(AppTestSupport.waitUntil { prefs().getString("shippingRegionsJSON", null) != null })
        // When logged in, the test also waits for the stored addresses.
        if (prefs.containsKey("userAuth")) assertTrue(AppTestSupport.waitUntil { prefs().getString("addressesJSON", null) != null })
    }

    /** Adds copies to the server's cart the way the app's "add to cart" request does. */
    fun put(bookId: Int, quantity: Int) {
        // Maps each book to its seller in the seed data. An id not listed here gives a null
        // seller.
        val seller = mapOf(1 to 101, 3 to 101, 5 to 101, 2 to 102, 4 to 102, 6 to 103, 7 to 103)[bookId]
        repeat(quantity) {
            // One request per copy, each with quantity 1, so put(4, 2) sends two requests.
            val reply = ApiClient.service.increaseCartItemQuantity(BookRequest(uuid, "$bookId", 1, seller, null)).execute()
            assertTrue(reply.body()!!.isSuccess)
        }
    }

    fun prefs() = PreferenceManager.getDefaultSharedPreferences(activity)

    fun openCartTab(): RecyclerView {
        activity.binding.bottomNavigation.selectedItemId = R.id.action_shopping_cart
        AppTestSupport.settle()
        return list()
    }

    fun cartHost() = activity.supportFragmentManager.findFragmentByTag(ShoppingCartFragment.TAG)!!

    fun list(): RecyclerView = cartHost().requireView().findViewById(R.id.recyclerView)

    /**
     * Lists the view and all its descendants depth first, with the view itself first.
     */
    fun all(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { all(view.getChildAt(it)) } else emptyList()

    /** The shown views of the cart list with this id. */
    fun withId(id: Int): List<View> = all(list()).filter { it.id == id && it.isShown }

    /**
     * Throws ClassCastException if a shown view with this id is not a TextView.
     */
    fun texts(id: Int): List<String> = withId(id).map { (it as TextView).text.toString() }

    /** The row of the cart list that shows [text]. */
    fun row(text: String): View {
        // first() throws if no text in the list matches exactly.
        var v: View = all(list()).first { it is TextView && it.text.toString() == text }
        // Climbs parents up to the RecyclerView's direct child, which is the row's item view.
        while (v.parent !is RecyclerView) v = v.parent as View
        return v
    }

    /** Title -> quantity of the server's cart. */
    fun quantities(): Map<String, Int> = server.carts(uuid).flatMap { c ->
        c.asJsonObject.getAsJsonArray("items").map {
            // toMap keeps the last pair, so a title that appears in two carts keeps the quantity
            // of the later one.
            it.asJsonObject.getAsJsonObject("book").get("title").asString to it.asJsonObject.get("quantity").asInt
        }
    }.toMap()

    /**
     * A missing badge and a hidden badge both count as 0.
     */
    fun badge() = activity.binding.bottomNavigation.getBadge(R.id.action_shopping_cart)?.takeIf { it.isVisible }?.number ?: 0

    /** The latest dialog: the app shows both platform and AppCompat ones. */
    fun dialog(): Dialog = ShadowDialog.getLatestDialog()

    /**
     * AppCompat dialogs are read through their title view. Platform AlertDialogs are read through
     * Robolectric's shadow.
     */
    fun dialogTitle(): String = when (val d = dialog()) {
        is AlertDialog -> d.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString()
        else -> shadowOf(d as android.app.AlertDialog).title.toString()
    }

    fun dialogMessage(): String = when (val d = dialog()) {
        is AlertDialog -> d.findViewById<TextView>(android.R.id.message)!!.text.toString()
        else -> shadowOf(d as android.app.AlertDialog).message.toString()
    }

    fun dialogList(): ListView = when (val d = dialog()) {
        is AlertDialog -> d.listView
        else -> (d as android.app.AlertDialog).listView
    }

    fun press(which: Int) {
        // Any dialog that is neither kind fails the cast to a platform AlertDialog.
        when (val d = dialog()) {
            is AlertDialog -> d.getButton(which)
            else -> (d as android.app.AlertDialog).getButton(which)
        }.performClick()
        // Settling after the click lets the dialog's handler and any request it starts run.
        AppTestSupport.settle()
    }

    /** The screen shown above the cart list, if any. */
    fun top(): Fragment? = cartHost().childFragmentManager.findFragmentById(R.id.frame_shopping_cart)

    fun back() {
        // popBackStack only schedules the pop, and settle lets it run before top() is read.
        cartHost().childFragmentManager.popBackStack()
        AppTestSupport.settle()
    }
}
