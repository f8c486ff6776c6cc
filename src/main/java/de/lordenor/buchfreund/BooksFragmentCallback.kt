/*
 * Ends the look-up a wishlist tap starts: a successful reply with a body goes to the fragment's
 * callback, while every reply or failure hides the detail spinner.
 */
package de.lordenor.buchfreund

import android.util.Log
import android.view.View

import de.lordenor.buchfreund.model.Book

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Reply to the look-up of a tapped wishlist book (WishlistItemClickListener): hides the detail
 * spinner and hands the current book to the wishlist screen, which shows its details.
 */
class BooksFragmentCallback(private val fragment: BooksFragment) : Callback<Book> {

    override fun onResponse(call: Call<Book>, response: Response<Book>) {
        if (response.isSuccessful) {
            Log.d("BooksFragment", "response successful")
            val book = response.body()
            // The reply can arrive after the fragment left its screen.
            if (book != null && fragment.isAdded) {
                fragment.callback.onBookClick(book)
            }
        } else {
            Log.d("BooksFragment", "response unsuccessful")
        }
        // The binding is only usable while the fragment has a view, so a reply arriving after the
        // view was destroyed leaves the spinner alone.
        if (fragment.view != null) {
            fragment.binding.detailProgress.visibility = View.GONE
        }
    }

    /**
     * Failures are only logged; nothing is passed on.
     */
    override fun onFailure(call: Call<Book>, t: Throwable) {
        Log.e("BooksFragment", "onFailure: call.request()=[${call.request()}]", t)
        if (fragment.view != null) {
            fragment.binding.detailProgress.visibility = View.GONE
        }
    }
}
