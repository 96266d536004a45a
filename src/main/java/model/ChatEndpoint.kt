package model

/** A chat server address with the ports it listens on. */
class ChatEndpoint(val addr: String) {
    /**
     * Starts empty and is filled after construction, in the order the ports are added.
     */
    val ports: MutableList<PortEntry> = ArrayList()
}

class PortEntry(val port: Int, val tls: Boolean)
