/*
 * Base class for navigators; its output boundary defaults to NoOpHandler, which drops every event.
 */
package app.webview

abstract class NavigationBase(
    protected val pageOutputBoundary: (ViewEvent) -> Unit = NoOpHandler
) {
    abstract fun navigateTo(url: String, pushState: Boolean)
}
