/*
 * Counts the books in the shopping cart when the cart request answers, for the badge on the cart
 * tab. MainActivity.refreshCart enqueues this callback. On success it adds up the item quantities
 * of every returned cart and stores the total under "cnt_books". It then has
 * MainActivity.updateCartBadge redraw the badge from that value.
 */
package de.lordenor.buchfreund

import android.content.SharedPreferences
import android.util.Log

import de.lordenor.buchfreund.model.Cart

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CartCallback(
    private val prefs: SharedPreferences,
    private val mainActivity: MainActivity
) : Callback<List<Cart>> {

    override fun onResponse(call: Call<List<Cart>>, response: Response<List<Cart>>) {
        if (response.isSuccessful) {
            Log.d("MainActivity", "response successful")
            response.body()?.let { carts ->
                // sum the item quantities of all carts
                var cnt = 0
                // e.g. carts with quantities [2] and [1, 3] store 6.
                carts.forEach { cart ->
                    cart.items.forEach {
                        cnt += it.quantity
                    }
                }
                // A null body skips this block, and an unsuccessful response only logs, so in both
                // cases the stored count and the badge keep their previous value.
                prefs.edit().putInt("cnt_books", cnt).apply()
                mainActivity.updateCartBadge()
            }
        } else {
            Log.d("MainActivity", "response unsuccessful")
        }
    }

    override fun onFailure(call: Call<List<Cart>>, t: Throwable) {
        Log.e("MainActivity", "onFailure: call.request()=[" + call.request() + ']', t)
    }
}
