/*
 * Fieldless singleton action; every reference shares the one instance.
 */
package app.link

object Blank : Action()
