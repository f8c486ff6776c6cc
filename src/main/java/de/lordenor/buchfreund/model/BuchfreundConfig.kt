/*
 * Holds a send flag and three private payment-detail strings, with value equality over all four.
 * The strings are lateinit, so hashCode, toString and equals throw
 * UninitializedPropertyAccessException until all three hold values.
 */
package de.lordenor.buchfreund.model

class BuchfreundConfig {
    private var zahlungs_info_senden: Boolean = false

    private lateinit var zahlungs_info_inhaber: String

    private lateinit var zahlungs_info_iban: String

    private lateinit var zahlungs_info_bic: String

    /**
     * Starts from 1 or 0 for the flag, then folds in each string with the multiply-by-31 step,
     * covering exactly the fields equals compares. A true flag with empty strings therefore still
     * hashes to a non-zero value.
     */
    override fun hashCode(): Int {
        var result = if (zahlungs_info_senden) 1 else 0
        result = 31 * result + zahlungs_info_inhaber.hashCode()
        result = 31 * result + zahlungs_info_iban.hashCode()
        result = 31 * result + zahlungs_info_bic.hashCode()
        return result
    }

    override fun toString(): String {
        return "BuchfreundConfig(" +
                "zahlungs_info_senden=" + zahlungs_info_senden + ", " +
                "zahlungs_info_inhaber=" + zahlungs_info_inhaber + ", " +
                "zahlungs_info_iban=" + zahlungs_info_iban + ", " +
                "zahlungs_info_bic=" + zahlungs_info_bic + ")"
    }

    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o !is BuchfreundConfig) return false

        if (zahlungs_info_senden != o.zahlungs_info_senden) return false
        if (zahlungs_info_inhaber != o.zahlungs_info_inhaber) return false
        if (zahlungs_info_iban != o.zahlungs_info_iban) return false
        if (zahlungs_info_bic != o.zahlungs_info_bic) return false

        return true
    }
}
