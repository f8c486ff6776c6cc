/*
 * Fills the start screen's three seller rows from a JSON array returned by a Retrofit call. Each
 * entry is decoded with Gson into a SellerSection. Its position in the array chooses which title,
 * header and horizontal list in StartLayoutFragment's binding receive it, and each header gets a
 * different listener class. Unsuccessful responses and failures are only logged, so the rows keep
 * their earlier contents.
 */
package app.ui

import android.util.Log
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.google.gson.JsonArray
import de.lordenor.buchfreund.StartLayoutFragment
import de.lordenor.buchfreund.model.Book
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class StartLayoutCallback (private val fragment: StartLayoutFragment) : Callback<JsonArray> {

    override fun onResponse(call: Call<JsonArray>, response: Response<JsonArray>) {
        if (response.isSuccessful) {
            Log.d(StartLayoutFragment.TAG, "response successful")
            // The reply arrives asynchronously. If the fragment has been detached by then, nothing
            // is touched, so binding!! and context are never used on it.
            if (!fragment.isAdded) return
            val jsonArray = response.body() ?: return
            val gson = Gson()
            // each entry is an array of [sellerId, name, books]
            for ((i, element) in jsonArray.withIndex()) {
                // asJsonArray throws IllegalStateException if an entry is not itself an array.
                val jsonElement = element.asJsonArray

                val array = jsonElement[2].asJsonArray
                val books = mutableListOf<Book>()
                for (jsonElement1 in array) {
                    // Gson fills each Book from the JSON object's matching field names.
                    val book = gson.fromJson(jsonElement1, Book::class.java)
                    books.add(book)
                }

                // asInt and asString throw if these positions hold values of the wrong kind.
                val sellerId = jsonElement[0].asInt
                val name = jsonElement[1].asString

                val sellerSection = StartLayoutFragment.SellerSection(sellerId, name, books)

                // The index maps to a row: 0 goes to row 1, 1 to row 2 and 2 to row 3. A fourth or
                // later entry is decoded but never shown.
                when (i) {
                    0 -> {
                        fragment.binding!!.sellerTitle1.text = name
                        // Each row's header uses a different listener class and code (1, 3 and 1).
                        // They are not interchangeable.
                        fragment.binding!!.sellerHeader1.setOnClickListener (ShortcutClickListener(fragment, sellerSection, 1))

                        // A fresh layout manager and adapter are set on every successful response,
                        // replacing whatever the list showed before.
                        fragment.binding!!.sellerList1.layoutManager = LinearLayoutManager(fragment.context, LinearLayoutManager.HORIZONTAL, false)
                        fragment.binding!!.sellerList1.adapter = fragment.SellerBooksAdapter(sellerSection)
                    }
                    1 -> {
                        fragment.binding!!.sellerTitle2.text = name
                        fragment.binding!!.sellerHeader2.setOnClickListener (MultiClickListener(fragment, sellerSection, 3))

                        fragment.binding!!.sellerList2.layoutManager = LinearLayoutManager(fragment.context, LinearLayoutManager.HORIZONTAL, false)
                        fragment.binding!!.sellerList2.adapter = fragment.SellerBooksAdapter(sellerSection)
                    }
                    2 -> {
                        fragment.binding!!.sellerTitle3.text = name
                        fragment.binding!!.sellerHeader3.setOnClickListener (MultiClickListener2(fragment, sellerSection, 1))

                        fragment.binding!!.sellerList3.layoutManager = LinearLayoutManager(fragment.context, LinearLayoutManager.HORIZONTAL, false)
                        fragment.binding!!.sellerList3.adapter = fragment.SellerBooksAdapter(sellerSection)
                    }
                    else -> {
                    }
                }


            }
        }
        else
            Log.d(StartLayoutFragment.TAG, "response unsuccessful")
    }

    /**
     * A failure leaves the rows untouched and only logs the request.
     */
    override fun onFailure(call: Call<JsonArray>, t: Throwable) {
        Log.e(StartLayoutFragment.TAG, "onFailure: call.request()=[${call.request()}]", t)
    }
}
