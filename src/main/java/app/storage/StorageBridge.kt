/*
 * Exposes get, set and remove of a StorageBackend to WebView JavaScript, passing string keys,
 * values and a ttl straight through.
 */
package app.storage

import android.webkit.JavascriptInterface

class StorageBridge(private val storage: StorageBackend) {
    @JavascriptInterface
    fun get(key: String): String = storage.get(key)

    @JavascriptInterface
    fun set(key: String, value: String, ttl: Int) {
        storage.put(key, value, ttl)
    }

    @JavascriptInterface
    fun remove(key: String) {
        storage.remove(key)
    }
}
