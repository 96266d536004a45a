package app.webview

/**
 * Posts form data to a URL; events go nowhere unless a boundary is passed in (as NavigationBase).
 */
abstract class PostOpenerBase(
    protected val pageOutputBoundary: (ViewEvent) -> Unit = NoOpHandler
) {
    /**
     * Results go out through pageOutputBoundary; with the default boundary nobody receives them.
     */
    abstract fun open(url: String, postData: List<Any?>, replace: Boolean)
}
