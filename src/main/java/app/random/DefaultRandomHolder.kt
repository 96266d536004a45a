/*
 * Serializable singleton whose readResolve hands back the shared Platform.wrapper on
 * deserialization.
 */
package app.random

import java.io.Serializable

internal object DefaultRandomHolder : Serializable {
    private const val serialVersionUID: Long = 0L

    private fun readResolve(): Any = Platform.wrapper
}
