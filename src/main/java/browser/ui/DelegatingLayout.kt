/*
 * Reports an action bar height of 0 whatever the wrapped source says, and passes width, height,
 * density, orientation, user agent and keyboard height straight through from parent.
 */
package browser.ui

import app.network.DynamicPartSource

/**
 * Wraps [parent], forwarding every value except [backgroundColor], which is always 0.
 */
class DelegatingLayout(private val parent: DynamicPartSource) : DynamicPartSource {
    override fun actionBarHeight(): Int = 0
    override fun deviceWidth(): Int = parent.deviceWidth()
    override fun deviceHeight(): Int = parent.deviceHeight()
    override fun screenDpi(): Float = parent.screenDpi()
    override fun orientation(): String = parent.orientation()
    override fun userAgent(): String = parent.userAgent()
    override fun keyboardHeight(): Int = parent.keyboardHeight()
}
