package app.menu

/**
 * A bottom sheet a page asks for: the page to load (url, or html content), how (action, postData),
 * the page loaded on pull (pullUrl, pullAction), history and height.
 */
class BottomSheet(
    val url: String?,
    val html: String?,
    val action: String,
    val postData: List<KeyValuePart>,
    val pullUrl: String?,
    val pullAction: String,
    val history: String,
    val height: Int
)
