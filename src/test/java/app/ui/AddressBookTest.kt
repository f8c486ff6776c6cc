/*
 * Walks the address book reached from the account popup: listing, adding from the toolbar, editing
 * by a tap, deleting by a long press after confirmation, and the form's validation rules. Each
 * step is checked in the shown rows and in the StubServer's stored addresses for the seed user,
 * who starts with one address. Saves are asynchronous and replace the top fragment, so rows gives
 * an empty list while another screen is on top and the tests poll with waitUntil. A last test
 * removes the stored states and countries from preferences to show the form still opens without
 * them.
 */
package app.ui

import app.ui.AccountScreens.dialogMessage
import app.ui.AccountScreens.launchLoggedIn
import app.ui.AccountScreens.shownDialog
import app.ui.AccountScreens.startTop
import app.ui.AccountScreens.tapInAccountMenu
import android.app.AlertDialog
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import de.lordenor.buchfreund.AppTestSupport
import de.lordenor.buchfreund.MainActivity
import de.lordenor.buchfreund.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
class AddressBookTest {

    /**
     * Casts the start page's top fragment, so it throws if another screen is there.
     */
    private fun addressBook(activity: MainActivity) = startTop(activity) as AddressBookFragment

    /** The address book's rows; none while another screen is on top (e.g. before a save's reply). */
    private fun rows(activity: MainActivity): List<String> =
        (startTop(activity) as? AddressBookFragment)?.let { AppTestSupport.texts(it.binding!!.recyclerView as RecyclerView) } ?: emptyList()

    /** The address book's "add" entry in the toolbar. */
    private fun addFromToolbar(activity: MainActivity): AddressFragment {
        val menu = activity.findViewById<Toolbar>(R.id.toolbar_main).menu
        assertNotNull(menu.findItem(R.id.action_add_address))
        // Fires the menu action as a tap would, then settles so the form is on top before it is
        // returned.
        menu.performIdentifierAction(R.id.action_add_address, 0)
        AppTestSupport.settle()
        return startTop(activity) as AddressFragment
    }

    private fun fill(form: AddressFragment, salutation: Int, first: String, last: String, street: String, zip: String, city: String) {
        val b = form.binding!!
        // salutation is a spinner position; in the test below, position 1 is saved as the text
        // Herr.
        b.spinnerSalutation.setSelection(salutation)
        b.editFirstName.setText(first)
        b.editLastName.setText(last)
        b.editStreetNr.setText(street)
        b.editZip.setText(zip)
        b.editCity.setText(city)
    }

    @Test
    fun addressBookListsAddsEditsAndDeletesTheServersAddresses() {
        val server = AppTestSupport.startServer()
        val activity = launchLoggedIn(server)
        tapInAccountMenu(activity, R.id.button_address_book)
        assertEquals(listOf("Frau Lena Leser, Goethestraße 5, 10623 Berlin"), rows(activity))

        // add
        val form = addFromToolbar(activity)
        assertEquals(activity.getString(R.string.add_address), activity.supportActionBar!!.title)
        fill(form, 1, "Hans", "Leser", "Marktplatz 1", "69117", "Heidelberg")
        form.binding!!.buttonSave.performClick()
        // The test waits for the save's reply, after which the address book is back on top with
        // the new address as the second row.
        assertTrue(AppTestSupport.waitUntil { rows(activity).size == 2 })
        assertTrue(addressBook(activity) === startTop(activity))
        assertEquals("Herr Hans Leser, Marktplatz 1, 69117 Heidelberg", rows(activity)[1])
        val added = server.addresses(StubServer.SEED_USER)[1].asJsonObject
        assertEquals("Herr", added.get("salutation").asString)
        // The server record keeps the salutation as text and the country id 1.
        assertEquals(1, added.get("country_id").asInt)

        // edit: the form opens filled in, the change is saved under the same id
        (addressBook(activity).binding!!.recyclerView as RecyclerView).getChildAt(0).performClick()
        AppTestSupport.settle()
        val edit = startTop(activity) as AddressFragment
        assertEquals(activity.getString(R.string.edit_address), activity.supportActionBar!!.title)
        assertEquals("Lena", edit.binding!!.editFirstName.text.toString())
        // The edit form preselects the stored salutation, which for the seeded address is position
        // 2.
        assertEquals(2, edit.binding!!.spinnerSalutation.selectedItemPosition)
        edit.binding!!.editCity.setText("Potsdam")
        edit.binding!!.buttonSave.performClick()
        assertTrue(AppTestSupport.waitUntil { rows(activity).firstOrNull()?.endsWith("10623 Potsdam") == true })
        assertEquals(2, server.addresses(StubServer.SEED_USER).size())
        // Still two addresses, and the first keeps id 1, so the edit changed the existing address
        // and added none.
        assertEquals(1, server.addresses(StubServer.SEED_USER)[0].asJsonObject.get("id").asInt)

        // delete by long press, after the confirmation
        (addressBook(activity).binding!!.recyclerView as RecyclerView).getChildAt(0).performLongClick()
        val confirm = shownDialog()!!
        assertEquals(activity.getString(R.string.are_you_sure), dialogMessage())
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertTrue(AppTestSupport.waitUntil { rows(activity).size == 1 })
        assertEquals("Herr Hans Leser, Marktplatz 1, 69117 Heidelberg", rows(activity)[0])
        // Deleting the first address leaves only the added one, which moves to row 0.
        assertEquals(1, server.addresses(StubServer.SEED_USER).size())
    }

    @Test
    fun addressFormNeedsEveryRequiredFieldAndAStateWhereTheCountryAsksForOne() {
        val server = AppTestSupport.startServer()
        val activity = launchLoggedIn(server)
        tapInAccountMenu(activity, R.id.button_address_book)
        val form = addFromToolbar(activity)
        val b = form.binding!!
        val required = activity.getString(R.string.required)

        b.buttonSave.performClick()
        AppTestSupport.settle()
        // A missing salutation is marked by a background on the spinner's layout rather than by an
        // error text.
        assertNotNull(b.layoutSpinnerSalutation.background)
        for (field in listOf(b.editFirstName, b.editLastName, b.editStreetNr, b.editZip, b.editCity)) assertEquals(required, field.error)
        // Nothing was sent, so the form stays on top.
        assertTrue(form === startTop(activity))

        // the United States need a state: not sent without one
        fill(form, 2, "Ann", "Reader", "1 Main St", "10001", "New York")
        // Country position 3 is saved as country id 4 and loads its states; the state spinner then
        // has four entries.
        b.spinnerCountry.setSelection(3)
        AppTestSupport.settle()
        assertEquals(4, b.spinnerState.adapter.count)
        b.buttonSave.performClick()
        AppTestSupport.settle()
        // The earlier marks clear once their fields are filled; only the state is flagged, and the
        // server still has one address.
        assertNull(b.layoutSpinnerSalutation.background)
        assertNull(b.editFirstName.error)
        assertNotNull(b.layoutSpinnerState.background)
        assertEquals(1, server.addresses(StubServer.SEED_USER).size())

        b.spinnerState.setSelection(2)
        b.buttonSave.performClick()
        assertTrue(AppTestSupport.waitUntil { server.addresses(StubServer.SEED_USER).size() == 2 })
        val added = server.addresses(StubServer.SEED_USER)[1].asJsonObject
        assertEquals(4, added.get("country_id").asInt)
        // State position 2 is saved as the sub code checked here, nested under state_id.
        assertEquals("NY", added.getAsJsonObject("state_id").get("sub_code").asString)
        assertTrue(AppTestSupport.waitUntil { startTop(activity) is AddressBookFragment })
        // After the save the address book comes back, and its view is visible.
        assertEquals(View.VISIBLE, addressBook(activity).requireView().visibility)
    }

    @Test
    fun addressFormOpensWithoutStoredStatesOrCountries() {
        val server = AppTestSupport.startServer()
        val activity = launchLoggedIn(server)
        val prefs = PreferenceManager.getDefaultSharedPreferences(activity)
        tapInAccountMenu(activity, R.id.button_address_book)

        // no states stored: the address opens filled in and its change is saved
        prefs.edit().remove("statesJSON").commit()
        (addressBook(activity).binding!!.recyclerView as RecyclerView).getChildAt(0).performClick()
        AppTestSupport.settle()
        val edit = startTop(activity) as AddressFragment
        assertEquals("Lena", edit.binding!!.editFirstName.text.toString())
        // With no states stored, the form opens with the country spinner at position 0.
        assertEquals(0, edit.binding!!.spinnerCountry.selectedItemPosition)
        edit.binding!!.editCity.setText("Potsdam")
        edit.binding!!.buttonSave.performClick()
        assertTrue(AppTestSupport.waitUntil { rows(activity).firstOrNull()?.endsWith("10623 Potsdam") == true })

        // no countries stored either: the form for a new address still opens
        prefs.edit().remove("shippingRegionsJSON").commit()
        val form = addFromToolbar(activity)
        assertEquals("", form.binding!!.editFirstName.text.toString())
        // With no stored countries the country spinner is empty, so the save below sends nothing
        // and the form stays on top.
        assertEquals(0, form.binding!!.spinnerCountry.adapter.count)
        fill(form, 1, "Hans", "Leser", "Marktplatz 1", "69117", "Heidelberg")
        form.binding!!.buttonSave.performClick()
        AppTestSupport.settle()
        assertTrue(form === startTop(activity))
        assertEquals(1, server.addresses(StubServer.SEED_USER).size())
    }
}
