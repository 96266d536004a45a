/*
 * Stores one HistoryStore and gives it back. getScheme returns null when there is none.
 */
package storage

import model.HistoryStore

interface SchemeCache {
    fun getScheme(): HistoryStore?

    fun saveScheme(scheme: HistoryStore)
}
