package app.diskcache

import app.storage.Storage

/**
 * The localStorage values on a DiskCache of one value an entry ("stash").
 */
class DiskStringStorage(private val cache: DiskCache) : Storage {
    /**
     * A missing key reads as null.
     */
    override fun get(key: String): String? = cache.get(key)?.get(0)

    override fun put(key: String, value: Any) {
        // A value that isn't a String throws ClassCastException.
        cache.put(key, value as String)
    }

    override fun keySet(): Set<String> = cache.keys()

    override fun remove(key: String) {
        cache.remove(key)
    }
}
