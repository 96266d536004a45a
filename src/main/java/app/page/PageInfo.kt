package app.page

/**
 * What a page says of itself through "pageinformation:": its id, name and parameters.
 */
class PageInfo(val id: String, val name: String?, val params: Map<String, String>)
