/*
 * Stateless singleton Action with no fields, shared by all users.
 */
package app.link

object Idle : Action()
