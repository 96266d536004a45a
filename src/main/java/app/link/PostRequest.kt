/*
 * Immutable action carrying a URL, post data list and reload flag.
 */
package app.link

class PostRequest : Action {
    val url: String
    val postData: List<*>
    val reload: Boolean
    /**
     * postData may not be null, but an empty list is accepted.
     */
    constructor(url: String, postData: List<*>, _reload: Boolean) {
        this.url = url
        this.postData = postData
        this.reload = _reload
    }
}
