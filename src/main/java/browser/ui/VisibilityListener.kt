/*
 * Callback interface reporting a folded or unfolded state as one boolean.
 */
package browser.ui

interface VisibilityListener {
    fun onFolded(folded: Boolean)
}
