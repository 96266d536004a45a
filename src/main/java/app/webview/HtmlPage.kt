package app.webview

/**
 * A converted page: its HTML body, URL, separated scripts and header features, plus the state the
 * browser keeps for it in its history (scroll, input values, how it was reached).
 */
class HtmlPage(
    var html: String,
    val url: String? = null,
    val scripts: String? = null,
    val headers: List<SealedAction> = emptyList()
) {
    val features: List<SealedAction> get() = headers
    var orientation: String = ""
    var mode: String = "new_page"
    var timestamp: Long = 0L
    var scrollY: Int = 0
    var inputValues: Map<String, String> = LinkedHashMap()
    var navigationType: String = "new_page"
    var loadStartedAt: Long = System.currentTimeMillis()
    /**
     * HIDDEN whenever any header is a ResetAction; computed on each read, never stored.
     */
    val flags: Set<PageFlag>
        get() = if (headers.any { it is ResetAction }) setOf(PageFlag.HIDDEN) else emptySet()
    /**
     * Another name for html: setting either changes both.
     */
    var content: String
        get() = html
        set(value) { html = value }

    /**
     * Returns a new page: only SealedAction elements of list are added, and scroll, inputs and
     * mode start over.
     */
    fun withFeatures(list: List<*>): HtmlPage =
        HtmlPage(html, url, scripts, headers + list.filterIsInstance<SealedAction>())
}

typealias Page = HtmlPage
