package app.webview

import me.zennovex.galaxy.DeviceInfoSource

/** The post-data filter of the browser's form saver: the page's form data goes on as it is. */
class SystemInfoProvider(private val source: DeviceInfoSource) : PostDataFilter {
    /**
     * Returns the very list it was given, neither filtered nor copied.
     */
    override fun filter(postData: List<Any?>): List<Any?> = postData
}
