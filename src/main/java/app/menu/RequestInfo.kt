/*
 * Holds a status code plus an optional count, host, path and token; extra is not stored.
 */
package app.menu

class RequestInfo(
    val code: Int,
    val count: Int?,
    val host: String?,
    val path: String?,
    val token: String?,
    extra: String?
)
