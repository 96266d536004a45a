/*
 * Persists ExtraInformation entries across two SharedPreferences files keyed alike, one holding
 * the date as a long and one the ttl as an int. Writes and removals commit each file
 * synchronously, date file first.
 */
package app.prefs

import android.content.Context
import android.content.SharedPreferences
import app.storage.ExtraInformation
import app.storage.Storage

class PreferencesExtraStorage(context: Context) : Storage {
    private val dateStore: SharedPreferences = context.getSharedPreferences("local.storage.extra.date", Context.MODE_PRIVATE)
    private val ttlStore: SharedPreferences = context.getSharedPreferences("local.storage.extra.ttl", Context.MODE_PRIVATE)

    override fun put(key: String, value: Any) {
        // A value that is not ExtraInformation throws ClassCastException here, before either file
        // is touched.
        val payload = value as ExtraInformation

        val dateEditor = dateStore.edit()
        dateEditor.putLong(key, payload.date)
        dateEditor.commit()

        val ttlEditor = ttlStore.edit()
        ttlEditor.putInt(key, payload.ttl)
        ttlEditor.commit()
    }

    override fun get(key: String): Any {
        // Missing keys read as 0, so get never returns null and an absent entry comes back as
        // ExtraInformation(0, 0).
        val date = dateStore.getLong(key, 0)
        val ttl  = ttlStore.getInt(key, 0)

        return ExtraInformation(date, ttl)
    }

    override fun remove(key: String) {
        val dateEditor = dateStore.edit()
        dateEditor.remove(key)
        dateEditor.commit()

        val ttlEditor = ttlStore.edit()
        ttlEditor.remove(key)
        ttlEditor.commit()
    }

    override fun keySet(): Set<String> {
        // Keys are taken from the date file alone.
        return dateStore.all.keys
    }
}
