package de.lordenor.buchfreund.model

/**
 * All three lateinit fields must be set before hashCode, equals or toString, or those calls throw.
 */
class State {
    var id = 0
    lateinit var country_code: String
    private lateinit var sub_code: String
    lateinit var sub_name: String

    override fun hashCode(): Int {
        var result = id
        result = 31 * result + country_code.hashCode()
        result = 31 * result + sub_code.hashCode()
        result = 31 * result + sub_name.hashCode()
        return result
    }

    override fun toString(): String {
        return "State(id=$id, country_code=$country_code, sub_code=$sub_code, sub_name=$sub_name)"
    }

    /**
     * Compares the same four fields as hashCode. Keep the two in step.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is State) return false

        if (id != other.id) return false
        if (country_code != other.country_code) return false
        if (sub_code != other.sub_code) return false
        if (sub_name != other.sub_name) return false

        return true
    }
}
