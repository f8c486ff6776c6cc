/*
 * Covers logging in, registering and resetting a password, from the start page's account button
 * and from checkout, against a StubServer. Local helpers find the start fragment, its layout and
 * the top of its child stack, and read the message of the dialog currently showing. Each test
 * checks the effect in three places: what the screen shows, the default preferences together with
 * ApiClient's token, and the server's request log or records. Network replies arrive
 * asynchronously, so asserts on them poll with waitUntil, and the looper is settled after screen
 * changes.
 */
package app.ui

import android.app.AlertDialog
import android.view.View
import android.widget.TextView
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody.Companion.toResponseBody
import androidx.preference.PreferenceManager
import de.lordenor.buchfreund.AppTestSupport
import de.lordenor.buchfreund.MainActivity
import de.lordenor.buchfreund.R
import de.lordenor.buchfreund.StartLayoutFragment
import de.lordenor.buchfreund.model.UserRegistrationRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import retrofit2.Response
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
class LoginTest {

    private fun startFragment(activity: MainActivity) =
        activity.supportFragmentManager.findFragmentByTag(StartFragment.tag) as StartFragment

    private fun startLayout(activity: MainActivity) =
        startFragment(activity).childFragmentManager.findFragmentById(R.id.start) as StartLayoutFragment

    /**
     * Null when only the start page is showing.
     */
    private fun top(activity: MainActivity) =
        startFragment(activity).childFragmentManager.findFragmentById(R.id.frame_start)

    /** Opens the login screen with the start page's account button, as a logged-out user. */
    private fun openLogin(activity: MainActivity): LoginFragment {
        // When logged out, the account button pushes the login screen instead of opening a popup.
        startLayout(activity).binding!!.imageButtonAccount.performClick()
        AppTestSupport.settle()
        return top(activity) as LoginFragment
    }

    private fun latestDialogMessage(): String? {
        // Returns null both when no dialog was ever shown and when the latest one has closed.
        val dialog = ShadowAlertDialog.getLatestAlertDialog() ?: return null
        if (!dialog.isShowing) return null
        return dialog.findViewById<TextView>(android.R.id.message)?.text?.toString()
    }

    @Test
    fun loginStoresTheSessionLoadsAddressesSyncsAndGreets() {
        val server = AppTestSupport.startServer()
        val activity = AppTestSupport.launch().get()
        val prefs = PreferenceManager.getDefaultSharedPreferences(activity)
        val login = openLogin(activity)

        login.binding!!.usernameInput.setText(StubServer.SEED_USER)
        login.binding!!.passwordInput.setText(StubServer.SEED_PASSWORD)
        login.binding!!.buttonLogin.performClick()

        // Waits for the address fetch that follows the login, then settles so the screen change
        // and the greeting are applied.
        assertTrue(AppTestSupport.waitUntil { prefs.getString("addressesJSON", null) != null })
        AppTestSupport.settle()
        assertEquals(StubServer.SEED_EMAIL, prefs.getString("email", null))
        assertEquals(StubServer.SEED_USER, prefs.getString("username", null))
        // The client holds the same token that was stored, whatever its value.
        assertEquals(prefs.getString("userAuth", null), ApiClient.userAuth)
        assertTrue(prefs.getString("addressesJSON", null)!!.contains("Goethestraße 5"))
        // the login screen is gone and the start page greets the user
        assertFalse(top(activity) is LoginFragment)
        assertTrue(startLayout(activity).binding!!.textViewWelcome.text.contains(StubServer.SEED_USER))
        // the wishlists and the cart are fetched with the new login
        val log = server.requestLog()
        // Only requests from the login request onward are examined.
        val afterLogin = log.subList(log.indexOf("POST /api/user/login"), log.size)
        assertTrue(afterLogin.toString(), afterLogin.contains("GET /api/user/list/wishlist"))
        assertTrue(afterLogin.toString(), afterLogin.contains("POST /api/cart/show"))
        // The wishlists fetched after login are stored as JSON that includes book id 2.
        assertTrue(AppTestSupport.waitUntil { prefs.getString("wishlistsJSON", null)?.contains("\"book_id\":\"2\"") == true })
    }

    @Test
    fun loginChecksItsFieldsAndShowsTheErrorOfAWrongPassword() {
        val server = AppTestSupport.startServer()
        val activity = AppTestSupport.launch().get()
        val prefs = PreferenceManager.getDefaultSharedPreferences(activity)
        val login = openLogin(activity)
        val b = login.binding!!

        // empty (or blank) fields are both flagged and nothing is sent
        b.usernameInput.setText("  ")
        b.buttonLogin.performClick()
        AppTestSupport.settle()
        assertEquals(activity.getString(R.string.required), b.usernameLayout.error)
        assertEquals(activity.getString(R.string.required), b.passwordLayout.error)
        assertFalse(server.requestLog().contains("POST /api/user/login"))

        // a wrong password: the error dialog, no session, still on the login screen
        b.usernameInput.setText(StubServer.SEED_USER)
        b.passwordInput.setText("falsch")
        b.buttonLogin.performClick()
        // On a valid submit the username error clears before the reply arrives.
        assertNull(b.usernameLayout.error)
        assertTrue(AppTestSupport.waitUntil { latestDialogMessage() == activity.getString(R.string.login_error) })
        assertNull(prefs.getString("userAuth", null))
        assertTrue(top(activity) is LoginFragment)
    }

    @Test
    fun registerButtonOpensTheFormWhichChecksItsRulesAndLogsTheNewUserIn() {
        val server = AppTestSupport.startServer()
        val activity = AppTestSupport.launch().get()
        val prefs = PreferenceManager.getDefaultSharedPreferences(activity)
        openLogin(activity).binding!!.buttonRegister.performClick()
        AppTestSupport.settle()
        val register = top(activity) as RegisterFragment
        val b = register.binding!!
        // the consent line with its two links
        assertEquals(activity.getString(R.string.data_protection_pre) + activity.getString(R.string.data_protection) +
            activity.getString(R.string.data_protection_sep) + activity.getString(R.string.data_protection_notifications) +
            activity.getString(R.string.data_protection_post), b.textViewDataProtection.text.toString())

        // rules: a name, a valid email, 8 to 100 characters, the same password twice, the consent box
        b.editTextEmail.setText("keine-adresse")
        b.editTextPassword.setText("kurz")
        b.editTextConfirmPassword.setText("anders")
        // All the rules are checked on the same click, so all four field errors appear at once.
        b.buttonRegister.performClick()
        assertEquals(activity.getString(R.string.required), b.editTextUsername.error)
        assertEquals(activity.getString(R.string.invalid_email_address), b.editTextEmail.error)
        assertEquals(activity.getString(R.string.password_length), b.editTextPassword.error)
        assertEquals(activity.getString(R.string.passwords_do_not_match), b.editTextConfirmPassword.error)
        b.editTextUsername.setText("neuleser")
        b.editTextEmail.setText("neu@example.org")
        b.editTextPassword.setText("Geheim123")
        b.editTextConfirmPassword.setText("Geheim123")
        b.buttonRegister.performClick()
        AppTestSupport.settle()
        // With valid fields but the consent box unchecked, the box is marked by a background and
        // no register request is sent.
        assertTrue(b.checkBoxTerms.background != null)
        assertFalse(server.requestLog().contains("POST /api/user/register"))

        // a name already taken: the server's message
        b.editTextUsername.setText(StubServer.SEED_USER)
        b.checkBoxTerms.isChecked = true
        b.buttonRegister.performClick()
        // For a name that is already taken, the server's own message is shown as it is.
        assertTrue(AppTestSupport.waitUntil { latestDialogMessage() == "Dieser Benutzername ist bereits vergeben." })
        assertNull(prefs.getString("userAuth", null))

        // an error page that is not JSON (a proxy's, say): the error dialog, and the progress closes
        val progress = AlertDialog.Builder(activity).setView(R.layout.dialog_progress).setCancelable(false).show()
        // The callback is handed a 502 response whose body is HTML, which drives the non-JSON
        // error path directly.
        RegisterCallback(register, "neu@example.org", "neuleser", progress).onResponse(
            ApiClient.service.registerUser(UserRegistrationRequest("neuleser", "Geheim123", "neu@example.org")),
            Response.error(502, "<html>Bad Gateway</html>".toResponseBody()))
        assertFalse(progress.isShowing)
        assertEquals(activity.getString(R.string.error), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title)

        // success logs the new user in and returns to the greeting start page
        b.editTextUsername.setText("neuleser")
        b.buttonRegister.performClick()
        assertTrue(AppTestSupport.waitUntil { prefs.getString("userAuth", null) != null })
        AppTestSupport.settle()
        assertEquals("neu@example.org", server.user("neuleser").get("email").asString)
        assertEquals(prefs.getString("userAuth", null), ApiClient.userAuth)
        // After registration nothing is stacked over the start page, which now greets the new
        // user.
        assertNull(top(activity))
        assertTrue(startLayout(activity).binding!!.textViewWelcome.text.contains("neuleser"))
    }

    @Test
    fun forgotPasswordOnTheLoginScreenSendsTheAddressAndShowsTheAnswer() {
        val server = AppTestSupport.startServer()
        val activity = AppTestSupport.launch().get()
        openLogin(activity).binding!!.buttonForgotPassword.performClick()
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        val email = dialog.findViewById<TextView>(R.id.email_edit_text)

        email.setText("keine-adresse")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // An invalid address keeps the dialog open.
        assertTrue(dialog.isShowing)

        email.setText(StubServer.SEED_EMAIL)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertTrue(AppTestSupport.waitUntil { latestDialogMessage() == activity.getString(R.string.reset_password_success) })
        // Only the valid address reached the server as a reset request.
        assertEquals(listOf(StubServer.SEED_EMAIL), server.passwordResets())
    }

    @Test
    fun forgotPasswordOnTheCheckoutAccountScreenShowsTheServersAnswer() {
        val server = AppTestSupport.startServer()
        val activity = AppTestSupport.launch().get()
        val prefs = PreferenceManager.getDefaultSharedPreferences(activity)
        // a book in the device's cart (put there on another screen)
        val body = "{\"uuid\": \"" + prefs.getString("shoppingCartUUID", null) + "\", \"book_id\": \"1\", \"data_source\": 1}"
        // Puts a book in the cart through the server's API, using the device's cart UUID from the
        // preferences.
        okhttp3.OkHttpClient().newCall(okhttp3.Request.Builder().url(server.baseUrl() + "api/cart/item/quantity/up")
            .post(body.toRequestBody("application/json".toMediaType())).build()).execute().close()

        activity.binding.bottomNavigation.selectedItemId = R.id.action_shopping_cart
        val cartTab = activity.supportFragmentManager
        // The checkout button exists only after the cart tab has loaded the cart.
        assertTrue(AppTestSupport.waitUntil { activity.findViewById<View>(R.id.button_checkout) != null })
        activity.findViewById<View>(R.id.button_checkout).performClick()
        AppTestSupport.settle()
        val account = (cartTab.findFragmentByTag(ShoppingCartFragment.TAG) as ShoppingCartFragment)
            .childFragmentManager.findFragmentById(R.id.frame_shopping_cart) as AccountFragment
        // First an unknown address, then the seed's: each gets its own answer text, and the answer
        // dialog is dismissed so the next wait sees a new one.
        for ((email, answer) in listOf("unbekannt@example.org" to R.string.reset_password_error, StubServer.SEED_EMAIL to R.string.reset_password_success)) {
            account.binding!!.buttonForgotPassword.performClick()
            val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
            dialog.findViewById<TextView>(R.id.email_edit_text).setText(email)
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            assertTrue(AppTestSupport.waitUntil { latestDialogMessage() == activity.getString(answer) })
            (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).dismiss()
        }
        // Only the known address is recorded as a reset.
        assertEquals(listOf(StubServer.SEED_EMAIL), server.passwordResets())
    }
}
