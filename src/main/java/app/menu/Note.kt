package app.menu

/** A note a page shows: Note is the name the bridge uses for RequestInfo. */
typealias Note = RequestInfo
