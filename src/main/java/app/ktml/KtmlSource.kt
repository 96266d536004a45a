/*
 * Holds the scheme in a volatile field that is filled on first use: the first read of historyStore
 * takes the cached scheme or, failing that, the built-in one, and keeps it. update writes a new
 * scheme to the cache and then replaces the held one. parse turns the server's JSON into a
 * HistoryStore through SchemeBuilder; NetworkClient.refreshSchemes feeds its result to update.
 */
package app.ktml

import app.parts.CombinedParts
import model.ChatEndpoint
import model.HistoryStore
import model.PortEntry
import model.ReservedServer
import model.SchemeBuilder
import model.ServerAddress
import org.json.JSONObject
import storage.SchemeCache

/**
 * The server scheme: the last one fetched, else the cached one, else the built-in default.
 * update() takes a freshly fetched scheme and saves it.
 */
class KtmlSource(
    private val cache: SchemeCache,
    val parts: CombinedParts,
    val defaults: KtmlDefaults
) {
    @Volatile
    private var current: HistoryStore? = null

    /**
     * The cache is read only while nothing is held; after that, only update changes the scheme
     * seen here.
     */
    val historyStore: HistoryStore
        get() = current ?: (cache.getScheme() ?: defaults.scheme).also { current = it }

    fun update(scheme: HistoryStore) {
        // Saving comes before the swap, so a scheme readers can see is already in the cache for
        // the next start.
        cache.saveScheme(scheme)
        current = scheme
    }

    companion object {
        /** Reads the scheme in the server's JSON form (the one SharedPrefsSchemeCache keeps). */
        @JvmStatic
        fun parse(json: String): HistoryStore {
            // Any missing key or wrong type makes a getX call throw JSONException; refreshSchemes
            // catches it and keeps the scheme in use.
            val obj = JSONObject(json)
            val builder = SchemeBuilder().setVersion(obj.getInt("version"))
            val providers = obj.getJSONArray("apiProviders")
            for (i in 0 until providers.length()) builder.addProvider(providers.getString(i))
            val chats = obj.getJSONArray("chat")
            for (i in 0 until chats.length()) {
                val item = chats.getJSONObject(i)
                val chat = ChatEndpoint(item.getString("addr"))
                val ports = item.getJSONArray("ports")
                for (j in 0 until ports.length()) {
                    val port = ports.getJSONObject(j)
                    // tls is numeric and only 1 counts as TLS. For example, {"port":1234,"tls":1}
                    // gives PortEntry(1234, true), and a tls of 0 or 2 gives a plain port.
                    chat.ports.add(PortEntry(port.getInt("port"), port.getInt("tls") == 1))
                }
                builder.addChat(chat)
            }
            val reserved = obj.getJSONArray("reservedServers")
            for (i in 0 until reserved.length()) {
                val item = reserved.getJSONObject(i)
                // The alias is the host name that NetworkClient.hosts looks up; its servers are
                // tried in list order, and an address may carry ":port".
                val server = ReservedServer(item.getString("alias"))
                val servers = item.getJSONArray("servers")
                for (j in 0 until servers.length()) server.addServer(ServerAddress(servers.getString(j)))
                builder.addReservedServer(server)
            }
            return builder.build()
        }
    }
}
