/*
 * True for null or zero length; a single space counts as not empty.
 */
package util

object StringUtils {
    @JvmStatic
    fun isEmpty(text: CharSequence?): Boolean = text == null || text.length == 0
}
