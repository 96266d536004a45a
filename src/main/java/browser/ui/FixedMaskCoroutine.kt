/*
 * Applies the fixed or unfixed mask to the action bar by switching to the main dispatcher before
 * calling applyFixedMask.
 */
package browser.ui

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class FixedMaskCoroutine(
    private val actionBar: BrowserActionBar,
    private val fixed: Boolean
) {

    suspend fun run() {
        withContext(Dispatchers.Main) {
            applyFixedMask(actionBar, fixed)
        }
    }
}
