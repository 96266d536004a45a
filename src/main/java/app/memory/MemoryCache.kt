package app.memory

import app.storage.Storage

/**
 * Storage held in memory only: the values of the page's sessionStorage. GalaxyApplication
 * clears it on low memory.
 */
class MemoryCache : Storage {
    /**
     * Touched only inside the synchronized methods below.
     */
    private val map = HashMap<String, Any>()

    @Synchronized
    override fun get(key: String): Any? = map[key]

    @Synchronized
    override fun put(key: String, value: Any) {
        map[key] = value
    }

    /**
     * Returns a copy, so callers can iterate while other threads put or remove.
     */
    @Synchronized
    override fun keySet(): Set<String> = HashSet(map.keys)

    @Synchronized
    override fun remove(key: String) {
        map.remove(key)
    }

    @Synchronized
    fun clear() {
        map.clear()
    }
}
