package app.storage

/**
 * One page storage area (the page's localStorage or sessionStorage) as StorageBridge hands it to
 * page JavaScript. get gives "" for a missing or expired key.
 */
interface StorageBackend {
    fun get(key: String): String
    /**
     * ttl is in seconds, and 0 or less never expires (see StorageRepository).
     */
    fun put(key: String, value: String, ttl: Int)
    fun remove(key: String)
}
