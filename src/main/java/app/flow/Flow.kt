package app.flow

/**
 * A list of items with the part that follows them, if any (MessageBundle.toFlow builds one from
 * its list, with none following).
 */
class Flow(val items: List<*>, val next: Any?)
