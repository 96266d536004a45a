/*
 * Persists a HistoryStore as one JSON string under the key "scheme" in the "scheme_cache"
 * preferences. saveScheme converts the store through the per-type toJson helpers, and getScheme
 * reverses this through the parse helpers and SchemeBuilder. getScheme returns null when nothing
 * is saved or the JSON cannot be read. The stored object holds version, chat (each {addr,
 * ports:[{port, tls}]}), reservedServers (each {alias, servers:[address strings]}) and
 * apiProviders as a string array.
 */
package scheme.cache

import android.content.Context
import android.content.SharedPreferences
import model.ChatEndpoint
import model.HistoryStore
import model.PortEntry
import model.ReservedServer
import model.SchemeBuilder
import model.ServerAddress
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import storage.SchemeCache

class SharedPrefsSchemeCache(context: Context) : SchemeCache {
    private val prefs: SharedPreferences

    init {
        // Mode 0 is Context.MODE_PRIVATE.
        prefs = context.getSharedPreferences("scheme_cache", 0)
    }

    private fun aliasToJson(alias: ReservedServer): JSONObject {
        val obj = JSONObject()
        obj.put("alias", alias.alias)
        var arr = JSONArray()
        // Only each server's address string is kept; parseAlias rebuilds each ServerAddress from
        // that string alone.
        for (serverAddress in alias.servers) {
            arr.put(serverAddress.address)
        }
        obj.put("servers", arr)
        return obj
    }

    private fun parseAlias(obj: JSONObject): ReservedServer {
        val alias = ReservedServer(obj.getString("alias"))
        val arr = obj.getJSONArray("servers")
        val count = arr.length()
        var i = 0
        while (i < count) {
            val addr = arr.getString(i)
            alias.addServer(ServerAddress(addr))
            ++i
        }
        return alias
    }

    private fun chatToJson(chat: ChatEndpoint): JSONObject {
        val obj = JSONObject()
        obj.put("addr", chat.addr)
        val arr = JSONArray()
        var port: JSONObject
        for (portEntry in chat.ports) {
            port = JSONObject()
            port.put("port", portEntry.port)
            // TLS is stored as 1 or 0; parseChat treats only 1 as true.
            port.put("tls", if (portEntry.tls) 1 else 0)
            arr.put(port)
        }
        obj.put("ports", arr)
        return obj
    }

    private fun parseChat(endpoint: JSONObject): ChatEndpoint {
        val chat = ChatEndpoint(endpoint.getString("addr"))
        val ports = endpoint.getJSONArray("ports")
        val count = ports.length()
        var i = 0
        while (i < count) {
            val port = ports.getJSONObject(i)
            chat.ports.add(PortEntry(port.getInt("port"), port.getInt("tls") == 1))
            ++i
        }
        return chat
    }

    private fun schemeToJson(scheme: HistoryStore): JSONObject {
        val obj = JSONObject()
        // On a JSONException the trace is printed, and the object is returned with whatever keys
        // were added before the failure.
        try {
            obj.put("version", scheme.version)
            var arr = JSONArray()
            for (chat in scheme.chats) {
                arr.put(chatToJson(chat))
            }
            obj.put("chat", arr)
            arr = JSONArray()
            // Only the map's values are written; their keys are not stored.
            for (alias in scheme.reservedServers.values) {
                arr.put(aliasToJson(alias))
            }
            obj.put("reservedServers", arr)
            arr = JSONArray()
            for (provider in scheme.apiProviders) {
                arr.put(provider)
            }
            obj.put("apiProviders", arr)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return obj
    }

    override fun getScheme(): HistoryStore? {
        val str = prefs.getString("scheme", null)
        var obj: JSONObject?
        var scheme: HistoryStore? = null
        if (str != null) {
            try {
                // A malformed string, or any missing required key, throws JSONException here and
                // yields null instead of a partial store.
                obj = JSONObject(str)
                scheme = parseScheme(obj)
            } catch (e: JSONException) {
            }
        }
        return scheme
    }

    override fun saveScheme(scheme: HistoryStore) {
        val edit = prefs.edit();
        edit.putString("scheme", schemeToJson(scheme).toString())
        // commit writes synchronously on the calling thread, and its boolean result is ignored.
        edit.commit()
    }

    private fun parseScheme(obj: JSONObject): HistoryStore {
        // All four keys are required, and each array is replayed into the builder in its stored
        // order.
        val ret = SchemeBuilder()
        ret.setVersion(obj.getInt("version"))
        val arr = obj.getJSONArray("apiProviders")
        val count = arr.length()
        var i = 0
        while (i < count) {
            ret.addProvider(arr.getString(i))
            ++i
        }
        val endpointArray = obj.getJSONArray("chat")
        val countArrays = endpointArray.length()
        i = 0
        while (i < countArrays) {
            val point = parseChat(endpointArray.getJSONObject(i))
            ret.addChat(point)
            ++i
        }
        val aliasesArray = obj.getJSONArray("reservedServers")
        val countAliases = aliasesArray.length()
        i = 0
        while (i < countAliases) {
            val alias = parseAlias(aliasesArray.getJSONObject(i))
            ret.addReservedServer(alias)
            ++i
        }
        return ret.build()
    }
}
