package model

/**
 * The server scheme: its version, the chat endpoints, the reserved servers by alias and the API
 * providers. Built by SchemeBuilder; saved by SharedPrefsSchemeCache.
 */
class HistoryStore(
    val version: Int,
    val chats: List<ChatEndpoint>,
    val reservedServers: Map<String, ReservedServer>,
    val apiProviders: List<String>
) {
    /** The hosts the scheme names (its aliases), with their servers. */
    fun allowedHosts(): Map<String, ReservedServer> = reservedServers
}
