/*
 * Exercises the seller menu, its stock search and the detail screens that push extras open over
 * the main screen, all under Robolectric against the stub server. openSellerMenu seeds a seller
 * key, an id, a customer token and hasActiveSellerAccount, then launches MainActivity and taps the
 * seller button. It builds SellerMenuActivity from the intent MainActivity started and returns the
 * controller, so a test can recreate the menu. The four tab fragments are held by the activity,
 * and shownTabs keeps the visible ones, which is how the tests check that switching hides and
 * shows tabs rather than replacing them. Results are read as the texts in the views and compared
 * against known book titles.
 */
package de.lordenor.buchfreund.sellermenu

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager
import app.ui.SearchResultsFragment
import app.ui.StartFragment
import app.upload.DirectContactDetailsFragment
import app.upload.PriceOfferDetailsFragment
import de.lordenor.buchfreund.AppTestSupport
import de.lordenor.buchfreund.MainActivity
import de.lordenor.buchfreund.R
import de.lordenor.buchfreund.StartLayoutFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import stubserver.StubServer
import java.io.File

/** The seller menu (tabs, titles, badges, close), the stock search, and seller pushes opening over the main screen. */
@RunWith(RobolectricTestRunner::class)
class SellerMenuTest {

    /**
     * These are getters, so each test reads the application and preferences of its own run.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(app)

    /** A logged-in seller starts the app and taps the start page's seller button. */
    private fun openSellerMenu(): Pair<MainActivity, ActivityController<SellerMenuActivity>> {
        AppTestSupport.startServer()
        prefs.edit().putString("sellerAPIKey", StubServer.SELLER_KEY).putString("sellerId", "101")
            .putString("userAuth", StubServer.SEED_TOKEN).putBoolean("hasActiveSellerAccount", true).commit()
        val main = AppTestSupport.launch().get()
        // Waits until sellerListJSON is stored, so the start page has loaded the seller data
        // before the button is tapped.
        AppTestSupport.waitUntil { prefs.getString("sellerListJSON", null) != null }
        ((main.supportFragmentManager.findFragmentByTag(StartFragment.tag) as StartFragment)
            .childFragmentManager.findFragmentById(R.id.start) as StartLayoutFragment)
            .binding!!.imageButtonSellerMenu.performClick()
        // Because a seller key is stored, MainActivity starts the menu for a result, and that
        // request's intent is used to build it.
        val intent = shadowOf(main).nextStartedActivityForResult.intent
        assertEquals(SellerMenuActivity::class.java.name, intent.component!!.className)
        val menu = Robolectric.buildActivity(SellerMenuActivity::class.java, intent).setup()
        AppTestSupport.settle()
        return main to menu
    }

    /**
     * The list keeps the fixed order search, direct contacts, price suggestions, uploads. Hidden
     * tabs report isVisible as false, so a single entry means exactly one tab is shown.
     */
    private fun SellerMenuActivity.shownTabs(): List<Fragment> =
        listOf(searchFragment, directContactsFragment, priceSuggestionsFragment, uploadsFragment).filter { it.isVisible }

    @Test
    fun tabsSwitchByHideAndShowKeepTheirStateAndTheMenuCloses() {
        // Two files in seller 101's folder are what the uploads badge's count of 2 is checked
        // against.
        File(app.filesDir, "101").mkdirs()
        File(app.filesDir, "101/1001.jpg").writeText("jpg")
        File(app.filesDir, "101/1003_2.jpg").writeText("jpg")
        val (_, controller) = openSellerMenu()
        var menu = controller.get()
        assertEquals("Antiquariat Lindenblatt", menu.supportActionBar!!.title)
        assertEquals(listOf<Fragment>(menu.searchFragment), menu.shownTabs())
        val nav = menu.binding.navView
        // the badges: unanswered enquiries, open price offers, pending files
        assertTrue(AppTestSupport.waitUntil { nav.getBadge(R.id.navigation_price_suggestions) != null })
        assertTrue(AppTestSupport.waitUntil { nav.getBadge(R.id.navigation_direct_contacts) != null })
        assertEquals(1, nav.getBadge(R.id.navigation_direct_contacts)!!.number)
        assertEquals(1, nav.getBadge(R.id.navigation_price_suggestions)!!.number)
        assertEquals(2, nav.getBadge(R.id.navigation_uploads)!!.number)

        // Each pair selects a navigation item and expects just its tab to be visible and set as
        // activeFragment. Search comes last, so the loop ends on the tab it started from.
        for ((item, tab) in listOf(R.id.navigation_direct_contacts to menu.directContactsFragment,
                R.id.navigation_price_suggestions to menu.priceSuggestionsFragment,
                R.id.navigation_uploads to menu.uploadsFragment, R.id.navigation_search to menu.searchFragment)) {
            nav.selectedItemId = item
            AppTestSupport.settle()
            assertEquals(listOf(tab), menu.shownTabs())
            assertEquals(tab, menu.activeFragment)
            // a tab's own app bar shows only over a detail screen
            assertEquals(View.GONE, tab.requireView().findViewById<View>(R.id.toolbar_main).visibility)
        }

        // a detail screen opened in a tab survives switching away and back, and Back closes it first
        nav.selectedItemId = R.id.navigation_direct_contacts
        AppTestSupport.settle()
        val contacts = menu.directContactsFragment.childFragmentManager
        val list = contacts.findFragmentById(R.id.frame_direct_contact) as DirectContactsFragment
        // fetchBook(0) opens the first enquiry, and the wait finds its details screen inside the
        // tab's own child manager.
        list.fetchBook(0)
        assertTrue(AppTestSupport.waitUntil { contacts.fragments.any { it is DirectContactDetailsFragment } })
        val tabBar = menu.directContactsFragment.requireView().findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar_main)
        assertEquals(View.VISIBLE, tabBar.visibility)
        assertEquals(menu.getString(R.string.direct_contact), tabBar.title)
        nav.selectedItemId = R.id.navigation_uploads
        AppTestSupport.settle()

        // after a recreation (e.g. a rotation) the uploads tab is still the one shown
        controller.recreate()
        AppTestSupport.settle()
        menu = controller.get()
        assertEquals(menu.uploadsFragment, menu.activeFragment)
        menu.binding.navView.selectedItemId = R.id.navigation_direct_contacts
        AppTestSupport.settle()
        assertEquals(listOf<Fragment>(menu.directContactsFragment), menu.shownTabs())
        assertTrue(menu.directContactsFragment.childFragmentManager.fragments.any { it is DirectContactDetailsFragment })
        // The first Back pops the detail screen in the active tab instead of closing the menu.
        menu.onBackPressed()
        AppTestSupport.settle()
        assertFalse(menu.directContactsFragment.childFragmentManager.fragments.any { it is DirectContactDetailsFragment })
        assertFalse(menu.isFinishing)

        // the close button leaves the seller menu
        shadowOf(menu).clickMenuItem(android.R.id.home)
        // Clicking the home item, the action bar's up button, finishes the menu.
        assertTrue(menu.isFinishing)
    }

    @Test
    fun stockSearchFindsTheSellersBooksByEachFieldAndClears() {
        val (_, controller) = openSellerMenu()
        val menu = controller.get()
        val form = menu.searchFragment.childFragmentManager.findFragmentById(R.id.frame_search) as SellerSearchFragment
        val fields = form.binding!!
        // Fills all four fields, so any field not passed is cleared, then runs the search and
        // collects every text in the results. It presses Back until the RESULTS fragment is gone,
        // ready for the next call, and returns the known titles that appeared, in list order.
        fun search(title: String = "", author: String = "", orderNo: String = "", place: String = ""): List<String> {
            fields.editTextTitle.setText(title)
            fields.editTextAuthor.setText(author)
            fields.editTextOrderNo.setText(orderNo)
            fields.editTextStoragePlace.setText(place)
            fields.buttonSearch.performClick()
            AppTestSupport.settle()
            // Results live under the tag RESULTS in the search tab's child manager.
            val results = menu.searchFragment.childFragmentManager.findFragmentByTag("RESULTS") as SearchResultsFragment
            AppTestSupport.waitUntil { AppTestSupport.texts(results.requireView()).isNotEmpty() }
            AppTestSupport.settle()
            val shown = AppTestSupport.texts(results.requireView())
            // Back leaves a book's details (a single hit opens them), then the results
            while (menu.searchFragment.childFragmentManager.findFragmentByTag("RESULTS") != null) {
                menu.onBackPressed()
                AppTestSupport.settle()
            }
            assertFalse(menu.isFinishing)
            return listOf("Der Zauberberg", "Die Blechtrommel", "Geschichte des Dreißigjährigen Krieges",
                "Buddenbrooks. Verfall einer Familie", "Emil und die Detektive").filter { t -> shown.any { it.contains(t) } }
        }
        // only this seller's stock (Buddenbrooks, also by Thomas Mann, belongs to another seller)
        assertEquals(listOf("Der Zauberberg"), search(author = "Thomas Mann"))
        assertEquals(listOf("Die Blechtrommel"), search(title = "Blechtrommel"))
        assertEquals(listOf("Geschichte des Dreißigjährigen Krieges"), search(orderNo = "1003"))
        // Two books match the storage place; sorted() makes the comparison alphabetical.
        assertEquals(listOf("Der Zauberberg", "Geschichte des Dreißigjährigen Krieges"), search(place = "Regal").sorted())

        fields.editTextTitle.setText("a"); fields.editTextAuthor.setText("b")
        fields.editTextOrderNo.setText("1"); fields.editTextStoragePlace.setText("Regal")
        // The clear button empties all four fields, including those filled just before.
        fields.buttonClearSearch.performClick()
        assertEquals(listOf("", "", "", ""), listOf(fields.editTextTitle, fields.editTextAuthor, fields.editTextOrderNo,
            fields.editTextStoragePlace).map { it.text.toString() })
    }

    @Test
    fun aSellersPushOpensTheEnquiryOrTheOfferOverTheMainScreen() {
        val server = AppTestSupport.startServer()
        prefs.edit().putString("sellerAPIKey", StubServer.SELLER_KEY).putString("sellerId", "101").commit()
        // user_request_id in the launch intent is how a seller push reaches MainActivity here: it
        // opens enquiry 1 in frame_main instead of the start page.
        val controller = AppTestSupport.launch(Intent(app, MainActivity::class.java).putExtra("user_request_id", "1"))
        val main = controller.get()
        assertTrue(AppTestSupport.waitUntil { main.supportFragmentManager.findFragmentById(R.id.frame_main) is DirectContactDetailsFragment })
        val enquiry = main.supportFragmentManager.findFragmentById(R.id.frame_main) as DirectContactDetailsFragment
        assertTrue(AppTestSupport.texts(enquiry.requireView()).containsAll(
            listOf("Der Zauberberg", "Ist der Schutzumschlag vollständig erhalten?")))
        assertEquals(main.getString(R.string.direct_contact), main.supportActionBar!!.title)
        // answered there (without the photo asked for, after a warning) it closes
        enquiry.binding.editTextAnswer.setText("Ja.")
        enquiry.binding.buttonSendAnswer.performClick()
        // Sending without the requested photo first shows a warning, and its positive button sends
        // anyway.
        val warning = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(main.getString(R.string.attention), shadowOf(warning).title)
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The server record's seller_message changes from JSON null to the answer; the ?. also
        // covers the field being absent.
        assertTrue(AppTestSupport.waitUntil { server.userRequests()[0].get("seller_message")?.isJsonNull == false })
        AppTestSupport.settle()
        assertEquals("Ja.", server.userRequests()[0].get("seller_message").asString)
        assertFalse(main.supportFragmentManager.fragments.any { it is DirectContactDetailsFragment })

        // a push while the app runs
        controller.newIntent(Intent(app, MainActivity::class.java).putExtra("user_price_offer_id", "1"))
        // newIntent hands the offer extra to the running activity, which opens price offer 1 in
        // frame_main the same way.
        assertTrue(AppTestSupport.waitUntil { main.supportFragmentManager.findFragmentById(R.id.frame_main) is PriceOfferDetailsFragment })
        val offer = main.supportFragmentManager.findFragmentById(R.id.frame_main) as PriceOfferDetailsFragment
        assertEquals("Die Blechtrommel", offer.binding.textViewArticle.text.toString())
        assertEquals(main.getString(R.string.price_suggestion), main.supportActionBar!!.title)
        // Rejecting sets seller_response_at, leaves accepted_price as JSON null and closes the
        // offer screen.
        offer.binding.buttonReject.performClick()
        assertTrue(AppTestSupport.waitUntil { server.priceOffers()[0].get("seller_response_at")?.isJsonNull == false })
        AppTestSupport.settle()
        assertTrue(server.priceOffers()[0].get("accepted_price").isJsonNull)
        assertFalse(main.supportFragmentManager.fragments.any { it is PriceOfferDetailsFragment })
    }
}
