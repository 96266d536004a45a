package app.page

/** What a page reports of itself ("pageinformation"): scroll offset, action and input values. */
class PageInformation(val scrollY: Int, val action: String, val inputValues: LinkedHashMap<String, String>)
