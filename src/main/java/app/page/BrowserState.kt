/*
 * Holds pending image upload state with page orientation and instance time.
 */
package app.page

import android.net.Uri

data class BrowserState(
    val externalUri: Uri?,
    val imagePostUrl: String?,
    val imageHistory: Boolean,
    val imagePostData: String?,
    val originalOrientation: String,
    val instanceTime: Long
)
