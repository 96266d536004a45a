/*
 * Adds userID, password and usercur query parameters to a URL, skipping any that are already
 * present and keeping a '#' fragment at the end.
 */
package app.menu

class CredentialUrlBuilder(private val password: String,
                           private val userId: Int,
                           private val userCursor: Int) {

    fun appendCredentials(url: String): String {
        var uri = url
        val anchorIndex = uri.indexOf('#')
        // The fragment is cut off first so that parameters land before it. For example,
        // "a?x=1#top" becomes "a?x=1&userID=5&password=...&usercur=2#top".
        val anchor = if (anchorIndex > -1) {
            val urlAnchor = uri.substring(anchorIndex)
            uri = uri.substring(0 until anchorIndex)
            urlAnchor
        } else {
            ""
        }

        if (!uri.contains("userID=")) {
            uri += "&userID="
            uri += userId
        }

        // The check matches anywhere in the text. Each added parameter starts with '&', even when
        // the URL has no '?'.
        if (!uri.contains("password=")) {
            uri += "&password="
            uri += android.net.Uri.encode(password)
        }

        if (!uri.contains("usercur=")) {
            uri += "&usercur="
            uri += userCursor
        }
        return "$uri$anchor"
    }
}
