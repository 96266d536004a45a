/*
 * Key-value store contract; get may return null and put accepts any value type.
 */
package app.storage

interface Storage {
    fun get(key: String): Any?
    fun put(key: String, value: Any)
    fun keySet(): Set<String>
    fun remove(key: String)
}
