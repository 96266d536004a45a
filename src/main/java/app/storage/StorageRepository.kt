/*
 * Gives page JavaScript two storage areas built on one timed base. Each area keeps a value in one
 * store and its write time and ttl in a second store, under the same key. Expiry is checked only
 * on get, which deletes a stale key as it reads it, so expired entries stay stored until they are
 * asked for.
 */
package app.storage

import android.util.Pair
import app.buffers.LruCache
import app.memory.MemoryCache

/**
 * The page storage areas. localStorage keeps its values and their ExtraInformation(date, ttl) in
 * the two disk (or preference) storages; sessionStorage keeps them in memory only, so it lasts as
 * long as this repository. A ttl is in seconds from the put; 0 or less never expires.
 */
class StorageRepository(local: Pair<Storage, Storage>, session: Pair<MemoryCache, LruCache>) {
    /**
     * Values and extras are written and removed together. A value with no extra never expires.
     */
    private val local: StorageBackend = object : TimedBackend() {
        private val values = local.first
        private val extras = local.second
        override fun value(key: String) = values.get(key) as String?
        override fun extra(key: String) = extras.get(key) as ExtraInformation?
        override fun write(key: String, value: String, extra: ExtraInformation) {
            values.put(key, value)
            extras.put(key, extra)
        }
        override fun remove(key: String) {
            values.remove(key)
            extras.remove(key)
        }
    }

    /**
     * Works the same as local, but both halves live in memory: the values in the MemoryCache and
     * the extras in the LruCache.
     */
    private val session: StorageBackend = object : TimedBackend() {
        private val values = session.first
        private val extras = session.second
        override fun value(key: String) = values.get(key) as String?
        override fun extra(key: String) = extras.get(key) as ExtraInformation?
        override fun write(key: String, value: String, extra: ExtraInformation) {
            values.put(key, value)
            extras.put(key, extra)
        }
        override fun remove(key: String) {
            values.remove(key)
            extras.remove(key)
        }
    }

    fun localStorage(): StorageBackend = local

    fun sessionStorage(): StorageBackend = session

    private abstract class TimedBackend : StorageBackend {
        abstract fun value(key: String): String?
        abstract fun extra(key: String): ExtraInformation?
        abstract fun write(key: String, value: String, extra: ExtraInformation)

        override fun get(key: String): String {
            // A missing value gives "", the same as an expired one, so a caller cannot tell an
            // absent key from a stored empty string.
            val value = value(key) ?: return ""
            val extra = extra(key)
            // ttl * 1000L is computed in Long. Example: a put at date 1000000 ms with ttl 60
            // expires at 1000000 + 60000 = 1060000 ms, and a read at or after that removes the key
            // and returns "".
            if (extra != null && extra.ttl > 0
                && System.currentTimeMillis() >= extra.date + extra.ttl * 1000L) {
                remove(key)
                return ""
            }
            return value
        }

        override fun put(key: String, value: String, ttl: Int) {
            // Each put takes the current time, so rewriting a key starts its ttl over.
            write(key, value, ExtraInformation(System.currentTimeMillis(), ttl))
        }
    }
}
