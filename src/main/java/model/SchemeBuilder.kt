/*
 * Collects scheme parts through chainable setters. build() then copies each list and map into a
 * new HistoryStore, so later builder calls leave an already built scheme unchanged.
 */
package model

class SchemeBuilder {
    private var version = 0
    private val chats = ArrayList<ChatEndpoint>()
    /**
     * Keyed by alias in insertion order. Adding a second server with the same alias replaces the
     * first one but keeps the first one's position.
     */
    private val reservedServers = LinkedHashMap<String, ReservedServer>()
    private val apiProviders = ArrayList<String>()

    fun setVersion(version: Int): SchemeBuilder = apply { this.version = version }

    fun addProvider(provider: String): SchemeBuilder = apply { apiProviders.add(provider) }

    fun addChat(chat: ChatEndpoint): SchemeBuilder = apply { chats.add(chat) }

    fun addReservedServer(server: ReservedServer): SchemeBuilder =
        apply { reservedServers[server.alias] = server }

    fun build(): HistoryStore = HistoryStore(version, ArrayList(chats), LinkedHashMap(reservedServers), ArrayList(apiProviders))
}
