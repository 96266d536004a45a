/*
 * Stores string values in one private SharedPreferences file, committing each put and remove
 * synchronously.
 */
package app.prefs

import android.content.Context
import android.content.SharedPreferences
import app.storage.Storage

class PreferencesStringStorage(context: Context) : Storage {
    private val prefs: SharedPreferences = context.getSharedPreferences("local.storage.strings", Context.MODE_PRIVATE)

    override fun put(key: String, value: Any) {
        // A non-string value throws ClassCastException before the editor is opened.
        val str = value as String

        val editor = prefs.edit()
        editor.putString(key, str)
        editor.commit()
    }

    override fun get(key: String): String? {
        // An absent key returns null.
        return prefs.getString(key, null)
    }

    override fun remove(key: String) {
        val editor = prefs.edit()
        editor.remove(key)
        editor.commit()
    }

    override fun keySet(): Set<String> {
        return prefs.all.keys
    }
}
