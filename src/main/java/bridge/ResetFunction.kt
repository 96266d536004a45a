package bridge

import android.app.Activity

/**
 * The browser start screen's reset action: leaves the screen as its back key does (the start
 * screen goes to the login screen). kind is the index of the merged lambda; the screen only builds
 * kind 1.
 */
class ResetFunction(private val activity: Activity, private val kind: Int) : () -> Unit {
    /**
     * Takes the same path as the system back key, so any onBackPressed override runs.
     */
    override fun invoke() = activity.onBackPressed()
}
