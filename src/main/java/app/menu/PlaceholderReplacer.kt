/*
 * Swaps "#name#" placeholders in text for stored values, keeping entries in a concurrent map.
 */
package app.menu

import java.util.concurrent.ConcurrentHashMap

class PlaceholderReplacer {

    private val replacements = ConcurrentHashMap<String, Pair<Regex, String>>()

    fun addReplacement(name: String, value: String) {
        // Re-adding a name replaces its value. The name goes into the regex unescaped, so any
        // regex symbols in it take effect.
        replacements[name] = Regex("#$name#") to value
    }

    fun replace(value: String): String {
        var newValue = value
        // Values are escaped, so "$" and "\" stay literal.
        replacements.forEach { (_, pair) ->
            newValue = pair.first.replace(newValue, Regex.escapeReplacement(pair.second))
        }
        return newValue
    }
}
