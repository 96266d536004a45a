/*
 * Callback pair for start and stop notifications.
 */
package app.pageview

interface LifecycleListener {
    fun onStart()
    fun onStop()
}
