/*
 * Drives the checkout flow end to end in a Robolectric-hosted app against a local test server,
 * using small CartScreen extension helpers that each press one control and then let the main
 * looper settle. A typical path is checkout() to open the first cart, then asGuest() for the
 * account step, then fill() and proceed() for each address form, then overview() to wait until the
 * order overview has its cart and has hidden its loading layout. Each test runs inside a
 * CartScreen built from item/quantity pairs and optional preferences. It then reads what the
 * server recorded (orders, payments, password resets) to check what the app actually sent. The
 * helpers cast top() to the expected fragment, so a wrong screen fails at once with a cast
 * exception.
 */
package de.lordenor.buchfreund

import android.text.Spanned
import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.widget.EditText
import android.widget.RadioGroup
import android.webkit.WebView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Lifecycle
import app.ui.AccountFragment
import app.ui.ApiClient
import app.ui.CartErrorCallback
import app.ui.CheckoutFragment
import app.ui.OrderAddressFragment
import app.ui.PayPalCallback
import app.ui.RegisterFragment
import app.ui.TermsSpan
import de.lordenor.buchfreund.model.PurchaseCartRequest
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import retrofit2.Response
import stubserver.StubServer

/** Checkout from the cart: the account step, the address forms, the order overview, buying and PayPal. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2400dp")
class CheckoutTest {

    /** Cart tab -> "checkout" of the first cart. */
    private fun CartScreen.checkout() {
        openCartTab()
        // Index 0 is the first cart's button. settle() lets the transaction to the account step
        // run before the caller reads top().
        withId(R.id.button_checkout)[0].performClick()
        AppTestSupport.settle()
    }

    /** Account step as a guest with [email]: the billing form follows when the address is unknown. */
    private fun CartScreen.asGuest(email: String) {
        // The cast fails fast if the checkout did not land on the account step.
        val account = top() as AccountFragment
        account.binding!!.editTextUsernameEmailAddress.setText(email)
        account.binding!!.buttonContinue.performClick()
        // The result of waitUntil is ignored here. Callers assert what follows themselves, which
        // also covers the case where the account screen stays under a dialog.
        AppTestSupport.waitUntil { top() !is AccountFragment }
    }

    /**
     * The `!!` means callers may only use this while the address form's view exists.
     */
    private fun CartScreen.form() = (top() as OrderAddressFragment).binding!!

    /**
     * Spinner arguments are positions, not ids. In these tests salutation 1 shows as "Herr" in the
     * overview, and country positions 0, 1 and 3 show as Germany, Austria and the United States.
     */
    private fun CartScreen.fill(salutation: Int, first: String, last: String, street: String, zip: String, city: String, country: Int) {
        form().apply {
            salutationSpinner.setSelection(salutation)
            editTextFirstName.setText(first)
            editTextLastName.setText(last)
            editTextStreetNr.setText(street)
            editTextZip.setText(zip)
            editTextCity.setText(city)
            countrySpinner.setSelection(country)
        }
        // Settling lets the spinners' selection callbacks run before proceed() validates the form.
        AppTestSupport.settle()
    }

    private fun CartScreen.proceed() {
        // Continue validates the form. On success the next step (shipping form or overview) is
        // pushed. On failure the form stays with its errors, which tests detect through the
        // fragment tag "BILLING".
        form().continueButton.performClick()
        AppTestSupport.settle()
    }

    private fun CartScreen.overview(): CheckoutFragment {
        val checkout = top() as CheckoutFragment
        // The wait is asserted, not just awaited: the overview must have loaded its cart from the
        // server and hidden the loading layout, otherwise the later price checks would read empty
        // views.
        assertTrue(AppTestSupport.waitUntil { checkout.cart != null && checkout.binding!!.loadingLayout.visibility != android.view.View.VISIBLE })
        return checkout
    }

    @Test
    fun guestWithSeparateShippingAddressBuysOnInvoice() = with(CartScreen(5 to 2)) {
        checkout()
        assertEquals(activity.getString(R.string.account_welcome), activity.supportActionBar!!.title)
        asGuest("gast@example.org")
        assertEquals(activity.getString(R.string.billing_address), activity.supportActionBar!!.title)
        assertEquals("gast@example.org", form().editTextEmail.text.toString())
        fill(1, "Max", "Muster", "Hauptstraße 1", "10115", "Berlin", 0)
        // The ticked differing-address box makes proceed() push a second form tagged "SHIPPING"
        // instead of the overview.
        form().checkBoxDifferingShippingAddress.isChecked = true
        proceed()
        // the shipping form; the billing address just entered is offered to pick, the user enters a new one
        assertEquals("SHIPPING", top()!!.tag)
        assertEquals(activity.getString(R.string.shipping_address), activity.supportActionBar!!.title)
        // The positive button of the address choice means entering a new address rather than
        // reusing the billing one.
        press(DialogInterface.BUTTON_POSITIVE)
        fill(2, "Erika", "Muster", "Ring 2", "6020", "Innsbruck", 1)
        proceed()

        // the overview: addresses, items, Lindenblatt's shipping to Austria, totals, terms
        val checkout = overview()
        checkout.binding!!.apply {
            assertEquals("gast@example.org", emailText.text.toString())
            assertTrue(billingAddressText.text.toString(), billingAddressText.text.contains("Herr Max Muster") && billingAddressText.text.contains("Deutschland"))
            assertTrue(shippingAddressText.text.contains("Erika Muster") && shippingAddressText.text.contains("Österreich"))
            assertEquals(1, cartRecyclerView.adapter!!.itemCount)
            // Shipping to Austria is 8.90. The price line shows the undiscounted 2 x 12.00 =
            // 24.00, while the total uses the discounted 2 x 9.60 = 19.20 plus 8.90, which is
            // 28.10.
            assertEquals(checkout.currencyFormat.format(8.9), shippingText.text.toString())
            assertEquals(checkout.currencyFormat.format(24.0), priceText.text.toString())
            assertEquals(checkout.currencyFormat.format(19.2 + 8.9), total.text.toString())
            assertEquals(activity.getString(R.string.order_overview), activity.supportActionBar!!.title)
            // the terms with the seller's links
            val terms = (tacText.text as Spanned).getSpans(0, tacText.text.length, TermsSpan::class.java).single()
            terms.onClick(tacText)
            AppTestSupport.settle()
            assertEquals("Es gelten unsere Allgemeinen Geschäftsbedingungen.", dialogMessage())
            press(DialogInterface.BUTTON_POSITIVE)

            // "buy now" wants the terms and a payment method
            buyNowButton.performClick()
            AppTestSupport.settle()
            // Both missing inputs are reported at once: the terms box gets an error, and the
            // payment layout is highlighted with a ColorDrawable background.
            assertNotNull(checkBoxTerms.error)
            assertTrue(layoutPayment.background is ColorDrawable)
            checkBoxTerms.isChecked = true
            spinnerPayment.setSelection(1) // Rechnung
            AppTestSupport.settle()
            buyNowButton.performClick()
        }
        // The order is checked on the server side, so the assertions see the JSON body the app
        // really posted.
        assertTrue(AppTestSupport.waitUntil { server.orders().isNotEmpty() })
        val order = server.orders()[0]
        assertEquals("Rechnung", order.get("payment").asString)
        // Spinner position 1, chosen for the shipping country, arrives as country_id 2. The
        // invoice address keeps the first name from the first form.
        assertEquals(2, order.getAsJsonObject("shipping_address").get("country_id").asInt)
        assertEquals("Max", order.getAsJsonObject("invoice_address").get("first_name").asString)
        // the cart empties, the badge drops and the cart list is back
        assertTrue(AppTestSupport.waitUntil { top() == null && badge() == 0 })
        assertEquals(activity.getString(R.string.order_completed), ShadowToast.getTextOfLatestToast())
        assertTrue(quantities().isEmpty())
        assertTrue(AppTestSupport.waitUntil { cartHost().requireView().findViewById<android.view.View>(R.id.layout_empty).isShown })
    }

    @Test
    fun accountStepKnownEmailForgottenPasswordRegistrationAndLogin() = with(CartScreen(6 to 1)) {
        checkout()
        val account = top() as AccountFragment
        // a guest with a registered email is asked to log in
        asGuest(StubServer.SEED_EMAIL)
        assertEquals(activity.getString(R.string.email_exists_title), dialogTitle())
        press(DialogInterface.BUTTON_POSITIVE)
        // Confirming the email-exists dialog switches the radio group to login and enables the
        // password field, which a guest does not use.
        assertEquals(R.id.radioButton_login, (account.binding!!.radioGroupAccount as RadioGroup).checkedRadioButtonId)
        assertTrue(account.binding!!.editTextPassword.isEnabled)

        // forgot password
        account.binding!!.buttonForgotPassword.performClick()
        AppTestSupport.settle()
        // The reset dialog has its own email field. The server records reset requests, so the wait
        // confirms that the request left the app.
        dialog().findViewById<EditText>(R.id.email_edit_text)!!.setText(StubServer.SEED_EMAIL)
        press(DialogInterface.BUTTON_POSITIVE)
        assertTrue(AppTestSupport.waitUntil { server.passwordResets().contains(StubServer.SEED_EMAIL) })

        // registration with a new address opens the registration form with that address
        account.binding!!.radioGroupAccount.check(R.id.radioButton_register)
        // With register checked, asGuest continues to the registration form, which receives the
        // typed address as its "email" argument. back() then returns to the account step.
        asGuest("neu@example.org")
        assertEquals("neu@example.org", (top() as RegisterFragment).requireArguments().getString("email"))
        back()

        // login: the account's saved address is offered and fills the billing form
        account.binding!!.radioGroupAccount.check(R.id.radioButton_login)
        account.binding!!.editTextUsernameEmailAddress.setText(StubServer.SEED_USER)
        account.binding!!.editTextPassword.setText(StubServer.SEED_PASSWORD)
        account.binding!!.buttonContinue.performClick()
        // Logging in both stores a userAuth token in preferences and, because the account has a
        // saved address, shows a choice dialog over the billing form, whose email is already
        // filled from the account.
        assertTrue(AppTestSupport.waitUntil { top() is OrderAddressFragment && dialog().isShowing })
        assertNotNull(prefs().getString("userAuth", null))
        assertEquals(StubServer.SEED_EMAIL, form().editTextEmail.text.toString())
        // Picking list item 0 copies the saved address into the billing form.
        dialogList().performItemClick(null, 0, 0)
        AppTestSupport.settle()
        assertEquals("Lena", form().editTextFirstName.text.toString())
        assertEquals("Goethestraße 5", form().editTextStreetNr.text.toString())
        proceed()
        val checkout = overview()
        assertTrue(checkout.binding!!.billingAddressText.text.contains("Frau Lena Leser"))
        // This cart shipped to the saved address costs 6.50, unlike the 8.90 of the first test.
        assertEquals(checkout.currencyFormat.format(6.5), checkout.binding!!.shippingText.text.toString())
    }

    @Test
    fun addressValidationAndNoShippingToTheCountry() = with(CartScreen(1 to 1)) {
        checkout()
        asGuest("gast@example.org")
        // nothing entered: every required field is marked and the form stays
        proceed()
        form().apply {
            for (field in listOf(editTextFirstName, editTextLastName, editTextStreetNr, editTextZip, editTextCity)) assertNotNull(field.error)
            assertNull(editTextPhone.error)
            assertTrue(salutationFrame.background is ColorDrawable)
        }
        assertEquals("BILLING", top()!!.tag)
        // the United States need a state
        fill(1, "Max", "Muster", "Main St 1", "90001", "Los Angeles", 3)
        proceed()
        assertTrue(form().stateFrame.background is ColorDrawable)
        assertEquals("BILLING", top()!!.tag)
        // The state list starts with an empty entry, so position 1 is the first real state.
        assertEquals(listOf("", "Kalifornien", "New York", "Texas"), (0 until form().stateSpinner.count).map { form().stateSpinner.getItemAtPosition(it) })
        form().stateSpinner.setSelection(1)
        proceed()
        // Lindenblatt does not ship there: the overview closes with the error
        assertTrue(AppTestSupport.waitUntil { dialog().isShowing && dialogMessage() == activity.getString(R.string.no_shipping_method) })
        assertEquals("BILLING", top()!!.tag)
        // The chosen country is still remembered: position 3 was stored as 4 under lastCountryId.
        assertEquals(4, prefs().getInt("lastCountryId", 0))
        // back on the cart list, the cart says so
        press(DialogInterface.BUTTON_POSITIVE)
        // The two backs leave the billing form and then the account step. The cart list then shows
        // the no-shipping message with the country's name.
        back(); back()
        assertTrue(AppTestSupport.waitUntil { texts(R.id.textView_shipping) == listOf(activity.getString(R.string.no_shipping_to_country, "Vereinigte Staaten")) })
    }

    @Test
    fun couponShippingMethodAndTotalsAtCheckout() = with(CartScreen(5 to 2, 1 to 1, prefs = mapOf("userAuth" to StubServer.SEED_TOKEN, "email" to StubServer.SEED_EMAIL))) {
        checkout()
        dialogList().performItemClick(null, 0, 0)
        AppTestSupport.settle()
        proceed()
        val checkout = overview()
        val f = checkout.currencyFormat
        checkout.binding!!.apply {
            // 2 x 12.00 + 185.00; the seller's discount: 2 x 9.60 + 185.00 = 204.20; standard shipping 3.50
            assertEquals(f.format(209.0), priceText.text.toString())
            // The discount is shown as a negative amount: 204.20 - 209.00 = -4.80.
            assertEquals(f.format(204.2 - 209.0), discount.text.toString())
            assertEquals(f.format(204.2 + 3.5), total.text.toString())
            // express shipping
            shippingSpinner.setSelection(1)
            AppTestSupport.settle()
            assertEquals(f.format(9.9), shippingText.text.toString())
            assertEquals(f.format(204.2 + 9.9), total.text.toString())

            // an unknown coupon
            couponCode.editTextCouponCode.setText("FALSCH")
            couponCode.buttonRedeemCouponCode.performClick()
            // An unknown code is answered with the invalid-coupon dialog, and no coupon becomes
            // active.
            assertTrue(AppTestSupport.waitUntil { dialog().isShowing && dialogMessage() == activity.getString(R.string.coupon_code_invalid) })
            press(DialogInterface.BUTTON_POSITIVE)
            // the seed coupon: 10 % more
            couponCode.editTextCouponCode.setText(StubServer.COUPON_CODE)
            couponCode.buttonRedeemCouponCode.performClick()
        }
        // A redeemed coupon swaps the redeem layout for the active one and is remembered under
        // lastCouponCode. 10 % off 204.20 is 183.78, and the asserted total adds standard
        // shipping: 187.28.
        assertTrue(AppTestSupport.waitUntil { checkout.binding!!.couponCode.layoutActiveCouponCode.isShown })
        assertEquals(StubServer.COUPON_CODE, prefs().getString("lastCouponCode", null))
        assertEquals(f.format(183.78 + 3.5), checkout.binding!!.total.text.toString())
        // removing it
        checkout.binding!!.couponCode.buttonRemoveCouponCode.performClick()
        assertTrue(AppTestSupport.waitUntil { checkout.binding!!.couponCode.layoutRedeemCouponCode.isShown })
        assertNull(prefs().getString("lastCouponCode", null))
        assertEquals(f.format(204.2 + 3.5), checkout.binding!!.total.text.toString())
    }

    @Test
    fun overviewWithoutAnswerPayPalErrorPagesAndAReplyAfterTheView() = with(CartScreen(6 to 1, prefs = mapOf("userAuth" to StubServer.SEED_TOKEN, "email" to StubServer.SEED_EMAIL))) {
        checkout()
        dialogList().performItemClick(null, 0, 0)
        AppTestSupport.settle()
        // the server does not answer the cart in time (it is busy until the client gives up): the overview
        // closes with an error, and "continue" tries again
        synchronized(server) {
            form().continueButton.performClick()
            assertTrue(AppTestSupport.waitUntil(20000) { ShadowDialog.getLatestDialog()?.isShowing == true })
        }
        assertEquals(activity.getString(R.string.error), dialogTitle())
        press(DialogInterface.BUTTON_POSITIVE)
        // After the error the billing form is on top again, and a second proceed() succeeds
        // because the lock has been released.
        assertEquals("BILLING", top()!!.tag)
        proceed()
        val checkout = overview()

        // PayPal's preparation answered with an HTML error page, then with an empty body: the progress
        // dialog closes each time, the error page with an error
        val call = ApiClient.service.preparePayPalPayment(PurchaseCartRequest(checkout.cart!!.id, uuid, StubServer.SEED_EMAIL,
            checkout.billingAddress.toPurchaseCartAddress(), null, "PayumPaypalLive", 0, "", "", null))
        var progress = AlertDialog.Builder(activity).setView(R.layout.dialog_progress).show()
        // A 502 with an HTML body must close the progress dialog and show the error dialog.
        PayPalCallback(checkout, progress).onResponse(call, Response.error(502, "<html><body>Bad Gateway</body></html>".toResponseBody()))
        AppTestSupport.settle()
        assertFalse(progress.isShowing)
        assertEquals(activity.getString(R.string.error), dialogTitle())
        press(DialogInterface.BUTTON_POSITIVE)
        progress = AlertDialog.Builder(activity).setView(R.layout.dialog_progress).show()
        // A success with a null body must also close the progress dialog. No error dialog is
        // asserted for this case.
        PayPalCallback(checkout, progress).onResponse(call, Response.success(null))
        AppTestSupport.settle()
        assertFalse(progress.isShowing)
        // the purchase without PayPal answered with an HTML error page: an error, the dialog closes
        progress = AlertDialog.Builder(activity).setView(R.layout.dialog_progress).show()
        // CartErrorCallback must treat a 502 HTML page for a normal purchase the same way:
        // progress closed, error shown.
        CartErrorCallback(checkout, progress).onResponse(ApiClient.service.purchaseCart(PurchaseCartRequest(checkout.cart!!.id, uuid,
            StubServer.SEED_EMAIL, checkout.billingAddress.toPurchaseCartAddress(), null, "Vorkasse", 0, "", "", null)),
            Response.error(502, "<html><body>Bad Gateway</body></html>".toResponseBody()))
        AppTestSupport.settle()
        assertFalse(progress.isShowing)
        assertEquals(activity.getString(R.string.error), dialogTitle())
        press(DialogInterface.BUTTON_POSITIVE)

        // the cart reaches a new overview whose view is already gone: nothing breaks
        back()
        form().continueButton.performClick()
        // Running pending transactions makes the new CheckoutFragment available at once, before
        // its cart request answers.
        cartHost().childFragmentManager.executePendingTransactions()
        val next = top() as CheckoutFragment
        // Capping the lifecycle at CREATED destroys the fragment's view, so binding is null when
        // the cart arrives. The wait checks that the fragment still stores the cart and ends
        // loading without touching views.
        cartHost().childFragmentManager.beginTransaction().setMaxLifecycle(next, Lifecycle.State.CREATED).commitNow()
        assertNull(next.binding)
        assertTrue(AppTestSupport.waitUntil { next.cart != null && !next.isLoading })
    }

    @Test
    fun unpaidPayPalKeepsTheCartAndAPaidOneCompletesTheOrder() = with(CartScreen(6 to 1, prefs = mapOf("userAuth" to StubServer.SEED_TOKEN, "email" to StubServer.SEED_EMAIL))) {
        checkout()
        dialogList().performItemClick(null, 0, 0)
        AppTestSupport.settle()
        proceed()
        val checkout = overview()
        checkout.binding!!.checkBoxTerms.isChecked = true
        checkout.binding!!.spinnerPayment.setSelection(2) // PayPal
        AppTestSupport.settle()

        /** "buy now": PayPal opens on the approval page; the user leaves it, or PayPal sends him back to the shop. */
        fun payPal(paid: Boolean) {
            checkout.binding!!.buyNowButton.performClick()
            assertTrue(AppTestSupport.waitUntil { shadowOf(activity).peekNextStartedActivityForResult() != null })
            val started = shadowOf(activity).nextStartedActivityForResult
            // The token of the latest prepared payment identifies the approval URL the WebView
            // must load.
            val token = server.payments().values.last().get("token").asString
            val payPal = Robolectric.buildActivity(PayPalActivity::class.java, started.intent).setup().get()
            val web = all(payPal.window.decorView).filterIsInstance<WebView>().single()
            assertEquals(server.baseUrl() + "paypal/approve/" + token, shadowOf(web).lastLoadedUrl)
            // When paid, the server marks the payment and the WebView client must intercept the
            // shop's completion URL. Otherwise back leaves the page. Either way PayPalActivity
            // must finish.
            if (paid) {
                server.markPaid(token)
                assertTrue(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, server.baseUrl() + "de/bestellung/abgeschlossen"))
            } else {
                payPal.onBackPressedDispatcher.onBackPressed()
            }
            assertTrue(payPal.isFinishing)
            // PayPalActivity's result code and intent are passed on to the main activity as the
            // system would deliver them.
            shadowOf(activity).receiveResult(started.intent, shadowOf(payPal).resultCode, shadowOf(payPal).resultIntent)
            AppTestSupport.settle()
        }

        // not paid: the app says so and the cart stays
        payPal(false)
        // An unpaid return shows the payment-canceled dialog, creates no order, keeps the item and
        // badge, and leaves the overview on top.
        assertTrue(AppTestSupport.waitUntil { dialog().isShowing && dialogTitle() == activity.getString(R.string.payment_canceled) })
        press(DialogInterface.BUTTON_POSITIVE)
        assertTrue(server.orders().isEmpty())
        assertEquals(mapOf("Emil und die Detektive" to 1), quantities())
        assertEquals(1, badge())
        assertTrue(top() is CheckoutFragment)

        // paid: the order is done and the cart empty
        payPal(true)
        // single() also proves that the earlier cancelled attempt left no order behind.
        assertTrue(AppTestSupport.waitUntil { top() == null && badge() == 0 })
        assertEquals("PayumPaypalLive", server.orders().single().get("payment").asString)
        assertTrue(quantities().isEmpty())
    }
}
