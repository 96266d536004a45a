package app.webview

/** Chooses what of a page's post data goes to the loader. */
interface PostDataFilter {
    /**
     * Returns the post data to send; it may be the given list unchanged.
     */
    fun filter(postData: List<Any?>): List<Any?>
}
