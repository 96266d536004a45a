/*
 * Sealed parent of the Idle, Loading, Done and Reset singleton states.
 */
package app.webview

sealed class StateBase
