/*
 * Singleton Action with no data, so equality checks reduce to identity.
 */
package app.link

object Dismiss : Action()
