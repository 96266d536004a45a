package app.link

/** Load a file reference; history as in NavigateRequest. */
class LoadRequest(val url: String, val history: Boolean)
