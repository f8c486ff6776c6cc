/*
 * Unit checks of model rules that need no server. They cover how a book builds its image URL and
 * condition text, how a search becomes a history entry and back again, how parsing drops payment
 * methods, and the JSON names of a request. Books are parsed from small JSON snippets with a plain
 * Gson, except where the post-processing factory has to run.
 */
package de.lordenor.buchfreund.model

import org.robolectric.RuntimeEnvironment
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import de.lordenor.buchfreund.PostProcessingEnabler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ModelRulesTest {
    private val gson = Gson()

    private fun book(json: String) = gson.fromJson(json, Book::class.java)

    @Test
    fun bookImageUrlFollowsTheDataSource() {
        // Used books (source 1) build the URL from id and image number; new books (source 2) use
        // the order number and ignore the image number; without a data source there is no URL.
        assertEquals("https://www.books.example/produkt-bilder-vorschau/42/3/image.jpg",
            book("""{"id":42,"data_source":1}""").buildImageUrl(3))
        assertEquals("https://newbooks.example/product/image/small/N-7",
            book("""{"id":42,"data_source":2,"order_number":"N-7"}""").buildImageUrl(3))
        assertNull(book("""{"id":42}""").buildImageUrl(1))
    }

    @Test
    fun bookConditionIsLocalizedFromTheArray() {
        val context = RuntimeEnvironment.getApplication()
        // A numeric condition picks an entry of a string array; a condition that is not a number
        // gives an empty string.
        assertEquals("sehr gut", book("""{"condition":"2"}""").getConditionText(context))
        assertEquals("", book("""{"condition":"gut"}""").getConditionText(context))
    }

    @Test
    fun searchHistoryMapsOnlySetFiltersAndLeadsBackToASearch() {
        // Empty author, seller id 0, signed false, and a page and sort are set to show which
        // values count as unset in the history.
        val search = Search(page = 4, title = "Faust", author = "", seller_id = 0, category = 0,
            signed = false, first_edition = true, sort = Sort(2))
        val history = search.toSearchHistory(2)
        // toMap keeps only title, first_edition and category 0: the empty author, seller 0 and
        // false are left out, while category 0 is kept.
        assertEquals(mapOf("title" to "Faust", "category" to 0, "first_edition" to true), history.toMap())
        // toSearch brings back every field except the page, which restarts at 1, so the entry
        // still holds the values that toMap leaves out.
        assertEquals(search.copy(page = 1), history.toSearch())
        // Equality and hash ignore the left-out values: a search built without them gives an equal
        // entry with the same hash.
        assertEquals(history, Search(title = "Faust", first_edition = true, category = 0).toSearchHistory(2))
        assertEquals(history.hashCode(), Search(title = "Faust", first_edition = true, category = 0).toSearchHistory(2).hashCode())
    }

    @Test
    fun parsedSellersAndCartsLoseIgnoredPaymentMethods() {
        // The parsed objects are post-processed only through this registered factory.
        val gson = GsonBuilder().registerTypeAdapterFactory(PostProcessingEnabler()).create()
        val seller = """{"id":3,"payment_methods":["Paypal","Rechnung","Visa"]}"""
        // Of the three methods only one is kept.
        assertEquals(listOf("Rechnung"), gson.fromJson(seller, Seller::class.java).paymentMethods)
        val cart = gson.fromJson("""{"id":1,"seller":{"payment_methods":["Visa"]},"items":[]}""", Cart::class.java)
        // When a cart's seller loses its only method, the list holds Vorauskasse instead of being
        // empty.
        assertEquals(listOf("Vorauskasse"), cart.seller.paymentMethods)
    }

    @Test
    fun requestModelsSendTheirJsonNames() {
        val json = gson.toJson(CartRequest("u-1", null, 1, "RABATT"))
        // The null second field is missing from the output, since Gson skips nulls by default; the
        // others appear under their snake_case JSON names.
        assertEquals("""{"uuid":"u-1","country_id":1,"coupon_code":"RABATT"}""", json)
        assertEquals(CartRequest("u-1", null, 1, "RABATT"), gson.fromJson(json, CartRequest::class.java))
    }
}
