/*
 * Returns the string with a bullet and a space in front, so "Milk" becomes "• Milk".
 */
package app.ui

object BulletPrefixFunction : Function1<String, String> {
    override fun invoke(s: String) = "\u2022 $s"
}
