/*
 * Cart counts with a success flag and message; JSON key success maps to isSuccess.
 */
package de.lordenor.buchfreund.model

import com.google.gson.annotations.SerializedName

data class CartInfoResponse(@SerializedName("cnt_books") val cntBooks: Int, val cnt_carts: Int, @SerializedName("success") val isSuccess: Boolean, val message: String)
