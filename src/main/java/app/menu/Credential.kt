/*
 * An id and password pair, with an empty default credential.
 */
package app.menu

class Credential(val id: Int, val pass: String) {

    companion object {
        val EMPTY: Credential = Credential(0, "")
        const val DEFAULT_ID = 0
    }
}
