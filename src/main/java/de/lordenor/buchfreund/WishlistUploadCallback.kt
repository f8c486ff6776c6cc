/*
 * Counts finished wishlist uploads for one sync pass. WishlistSyncCallback shares a single counter
 * among all upload callbacks and counts items already on the server in advance. Success, error
 * status and network failure each count as done. Whichever callback brings the counter to the
 * number of local items calls syncWishlists(null), which fetches the lists again and refreshes the
 * badge.
 */
package de.lordenor.buchfreund

import android.util.Log

import de.lordenor.buchfreund.model.WishlistItem
import de.lordenor.buchfreund.model.WishlistResponse

import kotlin.jvm.internal.Ref

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class WishlistUploadCallback(
    private val counter: Ref.IntRef,
    private val items: List<WishlistItem>,
    private val mainActivity: MainActivity
) : Callback<WishlistResponse> {

    override fun onResponse(call: Call<WishlistResponse>, response: Response<WishlistResponse>) {
        if(response.isSuccessful){
            Log.d("MainActivity", "response successful")
        } else {
            Log.d("MainActivity", "response unsuccessful")
        }

        // For example, with 3 local items of which 1 is already remote, the counter starts at 1;
        // the two uploads raise it to 2 and then to 3, which triggers the refetch once.
        counter.element += 1
        if(counter.element == items.size){
            mainActivity.syncWishlists(null)
        }
    }

    override fun onFailure(call: Call<WishlistResponse>, t: Throwable) {
        Log.e("MainActivity", "onFailure: call.request()=[" + call.request() + ']', t)
        counter.element += 1
        if(counter.element == items.size){
            mainActivity.syncWishlists(null)
        }
    }
}
