/*
 * Lets code use BrowserPresenter under the name BrowserUI without a separate type.
 */
package browser.ui

typealias BrowserUI = BrowserPresenter
