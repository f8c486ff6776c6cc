/*
 * Wraps List<ShippingMethod> in a Gson type token so JSON arrays deserialize into it.
 */
package app.ui

import com.google.gson.reflect.TypeToken

import de.lordenor.buchfreund.model.ShippingMethod

class ShippingMethodListType : TypeToken<List<ShippingMethod>>()
