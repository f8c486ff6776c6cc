/*
 * Receives the carts fetched for ShoppingCartAlarmReceiver and totals the item quantities across
 * them into a book count. It stores that count under cnt_books and asks the receiver to show a
 * reminder when the total is non-zero. Unsuccessful statuses and failures are only logged.
 */
package app.ui

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import de.lordenor.buchfreund.ShoppingCartAlarmReceiver
import de.lordenor.buchfreund.model.Cart
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CartCountCallback(private val preferences: SharedPreferences,
                        private val receiver: ShoppingCartAlarmReceiver,
                        private val context: Context) : Callback<List<Cart>?> {
    override fun onResponse(call: Call<List<Cart>?>, response: Response<List<Cart>?>) {
        if (response.isSuccessful) {
            Log.d("ShoppingCartAlarmReceiver", "response successful")
            // A null body skips the store, so the previously saved count stays.
            val carts = response.body() ?: return
            var cartSize = 0
            for (cart in carts)
                // Sums quantities rather than item entries: two carts holding items of quantity 2,
                // and of 1 and 3, give 6.
                cartSize += cart.items.sumOf { it.quantity }
            // Stored even when zero, so a previous count is cleared. The reminder is shown
            // only for a non-empty total.
            preferences.edit().putInt("cnt_books", cartSize).apply()
            if (cartSize > 0)
                ShoppingCartAlarmReceiver.showReminder(receiver, context, cartSize)
        } else {
            Log.d("ShoppingCartAlarmReceiver", "response unsuccessful")
        }
    }

    override fun onFailure(call: Call<List<Cart>?>, throwable: Throwable) {
        Log.e("ShoppingCartAlarmReceiver", "onFailure: call.request()=[" + call.request() + "]", throwable)
    }
}
