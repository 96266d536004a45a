/*
 * Lets code in this package use the views package's GalaxyWebView by its short name.
 */
package me.zennovex.galaxy.browser.ui.widget

typealias GalaxyWebView = me.zennovex.galaxy.views.GalaxyWebView
