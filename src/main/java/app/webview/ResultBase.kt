/*
 * Sealed parent of load results such as SuccessResult and FailureResult.
 */
package app.webview

sealed class ResultBase
