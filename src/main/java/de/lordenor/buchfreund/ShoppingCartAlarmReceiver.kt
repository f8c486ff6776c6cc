/*
 * Starts an asynchronous cart request from the stored cart id, country and coupon, and leaves the
 * outcome to CartCountCallback, which gets this receiver and the context. showReminder builds the
 * reminder: it makes sure the channel exists, wraps a MainActivity intent flagged to open the cart
 * in a PendingIntent, and posts one notification whose text depends on the cart size.
 */
package de.lordenor.buchfreund

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.preference.PreferenceManager

import app.ui.ApiClient
import app.ui.CartCountCallback

import de.lordenor.buchfreund.model.CartRequest

/**
 * Target of the daily alarm MainActivity sets: fetches the carts, stores the number of books
 * (CartCountCallback) and, for a non-empty cart, reminds the user of it with a notification
 * that opens the cart tab.
 */
class ShoppingCartAlarmReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        // Without a stored country the request uses id 1; a missing cart id or coupon is sent as
        // null.
        ApiClient.service.getCarts(
            CartRequest(prefs.getString("shoppingCartUUID", null), null, prefs.getInt("lastCountryId", 1), prefs.getString("lastCouponCode", null))
        ).enqueue(CartCountCallback(prefs, this, context))
    }

    companion object {

        private const val CHANNEL_ID = "shopping_cart_reminder"
        private const val NOTIFICATION_ID = 1001

        /** Intent extra that makes MainActivity open the cart tab. */
        const val EXTRA_OPEN_SHOPPING_CART = "openShoppingCart"

        @JvmStatic
        fun showReminder(receiver: ShoppingCartAlarmReceiver, context: Context, cartSize: Int) {
            val notificationManager = NotificationManagerCompat.from(context)
            // Channels exist from Android 8 on, where a notification needs one; creating an
            // existing channel again does not duplicate it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(
                    NotificationChannel(
                        CHANNEL_ID,
                        context.getString(R.string.cart_reminder_channel),
                        NotificationManager.IMPORTANCE_DEFAULT
                    )
                )
            }

            val openCart = Intent(context, MainActivity::class.java)
                .putExtra(EXTRA_OPEN_SHOPPING_CART, true)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            // FLAG_IMMUTABLE only exists from API 23; FLAG_UPDATE_CURRENT with request code 0
            // reuses one PendingIntent and refreshes its extras.
            val contentIntent = PendingIntent.getActivity(
                context, 0, openCart,
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) PendingIntent.FLAG_UPDATE_CURRENT else PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )

            val notification = NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_shopping_cart_black_24dp)
                .setContentTitle(context.getString(R.string.cart_reminder_title))
                .setContentText(context.resources.getQuantityString(R.plurals.cart_reminder_text, cartSize, cartSize))
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .build()

            // The fixed id makes each new reminder replace the previous one instead of stacking.
            notificationManager.notify(NOTIFICATION_ID, notification)
        }
    }
}
