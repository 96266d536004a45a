/*
 * A singleton StateBase value with no fields, told apart only by identity.
 */
package app.webview

object ResetState : StateBase()
