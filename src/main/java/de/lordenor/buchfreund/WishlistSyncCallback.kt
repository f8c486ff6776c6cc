package de.lordenor.buchfreund

import android.content.SharedPreferences
import android.util.Log
import app.ui.ApiClient

import com.google.gson.Gson

import de.lordenor.buchfreund.model.Wishlist
import de.lordenor.buchfreund.model.WishlistItem
import de.lordenor.buchfreund.model.WishlistRequest

import kotlin.jvm.internal.Ref

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class WishlistSyncCallback(
    private val prefs: SharedPreferences,
    private val localItems: List<WishlistItem>?,
    private val mainActivity: MainActivity
) : Callback<List<Wishlist>> {

    override fun onResponse(call: Call<List<Wishlist>>, response: Response<List<Wishlist>>) {
        if (response.isSuccessful) {
            Log.d("MainActivity", "response successful")

            val wishlists = response.body()

            wishlists?.let {
                // An empty remote result does not overwrite the stored wishlists.
                if(wishlists.isNotEmpty()) {
                    val json = Gson().toJson(it)
                    // save received data to local store no matter if
                    // there needs to be sent items to server from local store
                    prefs.edit().putString("wishlistsJSON", json).apply()
                }

                // if there are items in local wishlists which are
                // not in response: send to server
                // once all items are counted, "syncWishlists(null)" is called again

                if (!localItems.isNullOrEmpty()) {

                    // Items are matched by data source and book id (order number for new books).
                    val skus: MutableList<String> = mutableListOf()

                    for (wishlist in it) {
                        for (item in wishlist.wishlistItems) {
                            skus.add("${item.dataSource}/${item.bookId}")
                        }
                    }

                    // Counts skipped and uploaded items alike. When it reaches localItems.size a
                    // single resync starts; e.g. 3 local items with 1 already remote: 1 here, then
                    // 2 uploads make 3.
                    val counter = Ref.IntRef()

                    // upload each item one by one
                    for (item in localItems) {
                        if (!skus.contains("${item.dataSource}/${item.bookId}")) {
                            ApiClient.service.addToWishlist(
                                WishlistRequest(
                                    item.bookId,
                                    item.dataSource,
                                    item.book.sellerId
                                )
                            ).enqueue(WishlistUploadCallback(counter, localItems, mainActivity))
                        } else {
                            // items already in the remote wishlists count as done
                            counter.element += 1
                            // If every local item is already remote, the resync starts from inside
                            // this loop.
                            if (counter.element == localItems.size) {
                                // The resync passes null, so the second round only stores and
                                // updates the badge and cannot start more uploads.
                                mainActivity.syncWishlists(null)
                            }
                        }
                    }
                } else {
                    // no local items but successfully received the remote wishlists
                    mainActivity.updateWishlistBadge()
                }
            }
        } else {
            // The badge is not updated when the response is unsuccessful.
            Log.d("MainActivity", "response unsuccessful")
        }
    }

    override fun onFailure(call: Call<List<Wishlist>>, t: Throwable) {
        Log.e("MainActivity", "onFailure: call.request()=[" + call.request() + ']', t)
    }
}
