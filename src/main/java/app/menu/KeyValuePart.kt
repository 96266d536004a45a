/*
 * A key and value form part, printed as "key = value".
 */
package app.menu

class KeyValuePart(val key: String, val value: String) : Part() {
    override fun toString(): String {
        return "$key = $value"
    }
}
