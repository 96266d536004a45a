package browser.ui

import app.network.DynamicPartSource

/**
 * Wraps [parent], forwarding every value except [backgroundColor], which is always 0.
 */
class DelegatingLayout(private val parent: DynamicPartSource) : DynamicPartSource {
    override fun backgroundColor(): Int = 0
    override fun textColor(): Int = parent.textColor()
    override fun linkColor(): Int = parent.linkColor()
    override fun fontPath(): String? = parent.fontPath()
    override fun fontSize(): Float = parent.fontSize()
    override fun accentColor(): Int = parent.accentColor()
    override fun name(): String = parent.name()
}
