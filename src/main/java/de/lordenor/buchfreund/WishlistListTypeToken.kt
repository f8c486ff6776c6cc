/*
 * Captures the generic type List<Wishlist> so Gson can read the stored wishlist JSON.
 */
package de.lordenor.buchfreund

import com.google.gson.reflect.TypeToken

import de.lordenor.buchfreund.model.Wishlist

class WishlistListTypeToken : TypeToken<List<Wishlist>>()
