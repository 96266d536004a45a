package app.link

/** Load url; history says whether the current page goes to the history. */
class NavigateRequest(val url: String, val history: Boolean, val mode: Int)
