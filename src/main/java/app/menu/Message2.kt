/*
 * Holds a message's title and body text, neither of which is null.
 */
package app.menu

class Message2(val title: String, val text: String)
