package app.diskcache

import app.storage.ExtraInformation
import app.storage.Storage

/**
 * The localStorage ExtraInformation(date, ttl) on a DiskCache of two values an entry ("extra").
 * Like PreferencesExtraStorage, a missing key reads as ExtraInformation(0, 0).
 */
class DiskExtraStorage(private val cache: DiskCache) : Storage {
    override fun get(key: String): Any {
        // A missing or unreadable entry reads as ExtraInformation(0, 0).
        val values = cache.get(key) ?: return ExtraInformation(0, 0)
        return ExtraInformation(values[0].toLong(), values[1].toInt())
    }

    override fun put(key: String, value: Any) {
        val payload = value as ExtraInformation
        // Stored as two decimal strings, date first, in the order get parses them.
        cache.put(key, payload.date.toString(), payload.ttl.toString())
    }

    override fun keySet(): Set<String> = cache.keys()

    override fun remove(key: String) {
        cache.remove(key)
    }
}
