/*
 * Exposes a DeviceInfoSource through one read-only property.
 */
package app.webview

import me.zennovex.galaxy.DeviceInfoSource

interface GalaxyProvider {
    val galaxy: DeviceInfoSource
}
