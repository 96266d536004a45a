package model

/** The servers that answer for one host alias, in the order they are tried. */
class ReservedServer(val alias: String) {
    val servers: MutableList<ServerAddress> = ArrayList()

    /**
     * Duplicates are kept, and servers are tried in the order they were added.
     */
    fun addServer(server: ServerAddress) {
        servers.add(server)
    }
}

/** A host, optionally with ":port". */
class ServerAddress(val address: String)
