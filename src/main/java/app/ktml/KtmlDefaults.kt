/*
 * Builds a fallback scheme from scratch on every read of scheme: one chat endpoint with a single
 * plain (non-TLS) port, one API provider, and four reserved-server aliases, each listing only a
 * server of its own name.
 */
package app.ktml

import model.ChatEndpoint
import model.HistoryStore
import model.PortEntry
import model.ReservedServer
import model.SchemeBuilder
import model.ServerAddress

/** The built-in scheme, used until one has been fetched, and where the scheme is fetched from. */
object KtmlDefaults {
    @JvmField
    val DEFAULT = this

    const val SCHEME_URL = "https://service.example/scheme/"

    val scheme: HistoryStore
        get() {
            val chat = ChatEndpoint("chat.example")
            chat.ports.add(PortEntry(6667, false))
            val builder = SchemeBuilder().setVersion(0).addChat(chat).addProvider("chat-services.example")
            // Each alias maps to itself, so NetworkClient.hosts sends requests for these hosts to
            // the same host as asked.
            for (host in arrayOf("chat.example", "chat-services.example", "portal.example", "images.example")) {
                val server = ReservedServer(host)
                server.addServer(ServerAddress(host))
                builder.addReservedServer(server)
            }
            return builder.build()
        }
}
