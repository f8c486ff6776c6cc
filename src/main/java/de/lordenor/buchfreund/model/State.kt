/*
 * Holds an id, a country code, a sub code and a sub name, with Gson binding the JSON keys
 * country_code and sub_name to the camelCase properties. equals, hashCode and toString are written
 * by hand over all four fields and throw if any lateinit field was never set.
 */
package de.lordenor.buchfreund.model

import com.google.gson.annotations.SerializedName

class State {
    var id = 0
    @SerializedName("country_code") lateinit var countryCode: String
    /**
     * Private with no setter use here, so outside code sees it only through toString, equals and
     * hashCode.
     */
    private lateinit var sub_code: String
    @SerializedName("sub_name") lateinit var subName: String

    override fun hashCode(): Int {
        var result = id
        result = 31 * result + countryCode.hashCode()
        result = 31 * result + sub_code.hashCode()
        result = 31 * result + subName.hashCode()
        return result
    }

    override fun toString(): String {
        return "State(id=$id, country_code=$countryCode, sub_code=$sub_code, sub_name=$subName)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is State) return false

        if (id != other.id) return false
        if (countryCode != other.countryCode) return false
        if (sub_code != other.sub_code) return false
        if (subName != other.subName) return false

        return true
    }
}
