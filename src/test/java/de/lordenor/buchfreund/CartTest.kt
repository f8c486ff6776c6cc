/*
 * Exercises the cart tab through CartScreen. Each test seeds the stub server's cart for a fixed
 * device UUID with (book id, quantity) pairs, launches the app and opens the tab. Checks compare
 * the list's visible texts, totals formatted with the EUR formatter, the server's stored
 * quantities and the bottom navigation badge. Actions go through row clicks, long-click edit
 * dialogs, coupon fields and checkout buttons, with waitUntil after every step that reaches the
 * server.
 */
package de.lordenor.buchfreund

import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.ui.AccountFragment
import app.ui.SearchResultsFragment
import app.ui.MultiClickListener
import app.ui.OrderAddressFragment
import app.ui.SellerFragment
import de.lordenor.buchfreund.model.Book
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubserver.StubServer

/** The cart tab: carts per seller, their rows, totals, quantities, coupons and the ways out of it. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2400dp")
class CartTest {

    @Test
    fun cartTabShowsEachSellersCartAndChangesQuantities() = with(CartScreen(1 to 1, 4 to 2)) {
        openCartTab()
        val shown = AppTestSupport.texts(list())
        println(shown)
        // one section per seller, with the info row for several carts
        assertTrue(shown.containsAll(listOf("Antiquariat Lindenblatt", "Bücherstube am Dom", "Der Zauberberg", "Faust. Der Tragödie erster Teil")))
        assertTrue(shown.any { it.startsWith("Jeder Verkäufer versendet") })
        assertTrue(shown.containsAll(listOf("🇩🇪 Heidelberg, 69117", "Zahlung: Rechnung, Vorkasse, PayPal")))
        // totals: 185 + 3.50 shipping; 2 x 4.00 + 4.20 shipping
        assertTrue(texts(R.id.textView_total).containsAll(listOf(euro.format(188.5), euro.format(12.2))))
        // cnt_books sums quantities across both carts: 1 + 2 = 3.
        assertEquals(3, prefs().getInt("cnt_books", 0))
        assertEquals(3, badge())

        // one copy less through the item's menu
        row("Faust. Der Tragödie erster Teil").performLongClick()
        AppTestSupport.settle()
        assertEquals(activity.getString(R.string.edit_article), dialogTitle())
        // press reads the latest dialog each time, so the second press acts on whatever dialog the
        // first press left on top.
        press(DialogInterface.BUTTON_POSITIVE)
        press(DialogInterface.BUTTON_NEUTRAL)
        assertTrue(AppTestSupport.waitUntil { quantities()["Faust. Der Tragödie erster Teil"] == 1 })
        assertTrue(AppTestSupport.waitUntil { badge() == 2 })

        // the row opens the book's details, whose "add to cart" adds a copy again
        row("Faust. Der Tragödie erster Teil").performClick()
        AppTestSupport.settle()
        // The details open inside a SearchResultsFragment layered over the cart, so the book is
        // taken from that fragment's children.
        val details = (top() as SearchResultsFragment).childFragmentManager.fragments.filterIsInstance<BookDetailsFragment>().first()
        assertEquals("Faust. Der Tragödie erster Teil", details.book!!.title)
        details.binding!!.buttonAddToCart.performClick()
        assertTrue(AppTestSupport.waitUntil { quantities()["Faust. Der Tragödie erster Teil"] == 2 })
        // the reply reaches the details (its progress dialog keeps a user there until then)
        assertTrue(AppTestSupport.waitUntil { badge() == 3 })
        back()
        // The amounts follow row order: one copy of the first book and two copies of the second.
        assertTrue(AppTestSupport.waitUntil { badge() == 3 && texts(R.id.textView_amount) == listOf("1", "2") })

        // removing the only copy of a book drops the row and its cart
        row("Der Zauberberg").performLongClick()
        AppTestSupport.settle()
        // With a single copy, the positive button alone removes the line.
        press(DialogInterface.BUTTON_POSITIVE)
        assertTrue(AppTestSupport.waitUntil { !quantities().containsKey("Der Zauberberg") })
        assertTrue(AppTestSupport.waitUntil { badge() == 2 && !AppTestSupport.texts(list()).contains("Antiquariat Lindenblatt") })
        // The info row about several carts disappears once only one seller is left.
        assertFalse(AppTestSupport.texts(list()).any { it.startsWith("Jeder Verkäufer versendet") })
    }

    @Test
    fun cartLeadsToSellerSellersBooksAndCheckout() = with(CartScreen(4 to 1)) {
        openCartTab()
        // the seller's name opens the seller's page above the cart
        withId(R.id.textView_seller)[0].performClick()
        assertTrue(AppTestSupport.waitUntil { top() is SellerFragment })
        assertEquals("Bücherstube am Dom", (top() as SellerFragment).seller.name1)
        back()
        // A null top means nothing is layered over the list any more.
        assertNull(top())

        // "more from this seller" shows the seller's books on the search tab
        withId(R.id.button_more_from_this_seller)[0].performClick()
        AppTestSupport.settle()
        assertEquals(R.id.action_search, activity.binding.bottomNavigation.selectedItemId)
        assertTrue(AppTestSupport.waitUntil { AppTestSupport.texts(activity.window.decorView).contains("Buddenbrooks. Verfall einer Familie") })

        // checkout, logged out: the account step first, for this cart
        openCartTab()
        withId(R.id.button_checkout)[0].performClick()
        AppTestSupport.settle()
        // The account step carries the id of the server cart being checked out, the only cart
        // here.
        assertEquals(server.carts(uuid)[0].asJsonObject.get("id").asInt, (top() as AccountFragment).cartId)
        back()
        // logged in: straight to the billing address, with the account's email
        prefs().edit().putString("userAuth", StubServer.SEED_TOKEN).putString("email", StubServer.SEED_EMAIL).commit()
        withId(R.id.button_checkout)[0].performClick()
        AppTestSupport.settle()
        assertEquals(StubServer.SEED_EMAIL, (top() as OrderAddressFragment).binding!!.editTextEmail.text.toString())
    }

    @Test
    fun emptyCartAndPullToRefresh() = with(CartScreen()) {
        openCartTab()
        val empty = cartHost().requireView().findViewById<View>(R.id.layout_empty)
        // isShown also needs every ancestor to be visible, so this waits until the empty layout is
        // really on screen.
        assertTrue(AppTestSupport.waitUntil { empty.isShown })
        assertEquals(0, badge())

        // a book added elsewhere shows after pulling the list down
        put(2, 1)
        val swipe = cartHost().requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)
        // The stub now holds a book the app has not loaded, so only the refresh can bring it into
        // the list.
        AppTestSupport.pullToRefresh(swipe)
        assertTrue(AppTestSupport.waitUntil { AppTestSupport.texts(list()).contains("Buddenbrooks. Verfall einer Familie") })
        assertFalse(empty.isShown)
        assertEquals(1, badge())
    }

    @Test
    fun couponsInTheCart() = with(CartScreen(5 to 2, 4 to 1)) {
        openCartTab()
        // an unknown code shows the error and stores nothing
        (withId(R.id.editText_coupon_code)[0] as EditText).setText("GIBTSNICHT")
        withId(R.id.button_redeem_coupon_code)[0].performClick()
        assertTrue(AppTestSupport.waitUntil { dialog().isShowing && dialogMessage() == activity.getString(R.string.coupon_code_invalid) })
        press(DialogInterface.BUTTON_POSITIVE)
        // A failed redemption leaves lastCouponCode unset, so later requests send no coupon.
        assertNull(prefs().getString("lastCouponCode", null))

        // the seed coupon: 10 % at Lindenblatt on the seller's own discount (2 x 12.00 -> 9.60 -> 8.64), none at the Dom
        (withId(R.id.editText_coupon_code)[0] as EditText).setText(StubServer.COUPON_CODE)
        withId(R.id.button_redeem_coupon_code)[0].performClick()
        assertTrue(AppTestSupport.waitUntil { withId(R.id.textView_coupon_code).isNotEmpty() })
        assertEquals(StubServer.COUPON_CODE, prefs().getString("lastCouponCode", null))
        assertTrue(texts(R.id.textView_coupon_code)[0].contains("10"))
        // Worked totals: 17.28 + 3.50 = 20.78 at seller 101, and 4.00 + 4.20 = 8.20 at seller 102.
        assertTrue(texts(R.id.textView_total).containsAll(listOf(euro.format(17.28 + 3.5), euro.format(4.0 + 4.2))))
        // The discount appears as the negative difference: 17.28 − 24.00 = −6.72, shown only for
        // the discounted cart.
        assertEquals(listOf(euro.format(17.28 - 24.0)), texts(R.id.textView_discount))

        // removing it: gone from the store and from the next request
        withId(R.id.button_remove_coupon_code)[0].performClick()
        assertTrue(AppTestSupport.waitUntil { withId(R.id.editText_coupon_code).isNotEmpty() })
        assertNull(prefs().getString("lastCouponCode", null))
        // Without the coupon, the seller's own discount remains: 19.20 − 24.00 = −4.80, and the
        // total is 19.20 + 3.50 = 22.70.
        assertEquals(listOf(euro.format(19.2 - 24.0)), texts(R.id.textView_discount))
        assertTrue(texts(R.id.textView_total).contains(euro.format(19.2 + 3.5)))
    }

    @Test
    fun totalsCountDiscountTimesQuantityAndShippingPerCountry() =
        // Austria: Lindenblatt ships for 8.90, Alpenblick for 3.00, the Dom not at all
        with(CartScreen(5 to 2, 1 to 1, 6 to 1, 4 to 1, prefs = mapOf("lastCountryId" to 2, "lastCouponCode" to StubServer.COUPON_CODE))) {
            openCartTab()
            val totals = texts(R.id.textView_total)
            val shipping = texts(R.id.textView_shipping)
            // Lindenblatt: 2 x 12.00 + 185.00 = 209.00; 2 x 9.60 (seller's discount) and 185.00, 10 % off: 183.78, + 8.90
            assertTrue(totals.toString(), totals.contains(euro.format(183.78 + 8.9)))
            assertTrue(texts(R.id.textView_price).contains(euro.format(209.0)))
            assertTrue(texts(R.id.textView_discount).contains(euro.format(183.78 - 209.0)))
            // Alpenblick: 35.00 - 10 % = 31.50 + 3.00
            assertTrue(totals.toString(), totals.contains(euro.format(31.5 + 3.0)))
            // the Dom: no shipping to Austria, and the total leaves shipping out
            assertTrue(shipping.toString(), shipping.contains(activity.getString(R.string.no_shipping_to_country, "Österreich")))
            // The Dom's total of 4.00 is its book price alone, with nothing added for shipping.
            assertTrue(totals.toString(), totals.contains(euro.format(4.0)))
        }

    @Test
    fun aLineWithoutDiscountPriceCountsWithItsPrice() = with(CartScreen(5 to 2, 1 to 1)) {
        openCartTab()
        // The stub sends discount_price for every line of a discounted cart; a server may send it only for
        // the discounted lines: the cart behind the checkout button without it on "Der Zauberberg"
        val checkout = shadowOf(withId(R.id.button_checkout)[0]).onClickListener as MultiClickListener
        val cart = (checkout.second as ShoppingCartListFragment.CartAdapter).cart
        val book = cart.items.single { it.book.title == "Der Zauberberg" }.book
        // Clearing the field by reflection makes this line look like one the server sent without
        // discount_price.
        Book::class.java.getDeclaredField("discountPrice").apply { isAccessible = true }.set(book, null)
        // Rebinding the rows makes the adapter recompute from the changed object. No new server
        // request is made.
        list().adapter!!.notifyDataSetChanged()
        AppTestSupport.settle()
        // 2 x 12.00 + 185.00 = 209.00; 2 x 9.60 + 185.00 = 204.20, + 3.50
        assertTrue(texts(R.id.textView_price).contains(euro.format(209.0)))
        assertEquals(listOf(euro.format(204.2 - 209.0)), texts(R.id.textView_discount))
        assertEquals(listOf(euro.format(204.2 + 3.5)), texts(R.id.textView_total))
    }
}
