package app.ktml

/** Server markup (KTML) as received, with the URL it came from. */
class KtmlDocument(val text: String, val url: String? = null)
