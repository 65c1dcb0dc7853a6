/*
 * Replaces every exact, case-sensitive occurrence of a placeholder with the replacement text.
 */
package me.elmemex.surfevents.utils

object PlaceholderUtils {

    fun replacePlaceholders(string: String, placeholder: String, replacement: String): String {
        return string.replace(placeholder, replacement)
    }

}
