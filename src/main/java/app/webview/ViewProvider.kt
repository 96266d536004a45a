package app.webview

/** A host screen that gives the browser its PageView. */
interface ViewProvider {
    /**
     * A host may return the same instance each time, as AcGalaxyPlanet does.
     */
    fun getPageView(): PageView
}
