package app.webview

/** What a load gives the presenter: PageOutput or ErrorOutput. */
abstract class ViewEvent

/**
 * These aliases name the same types, so a check against one matches all.
 */
typealias OptionPage = ViewEvent
typealias LoadResult = ViewEvent
typealias PageLoaded = PageOutput
typealias PageLoadFailed = ErrorOutput
