/*
 * Replaces Kotlin's internal PlatformImplementations so that addSuppressed uses
 * Throwable.addSuppressed, including off Android. The base implementation is used only when
 * AndroidVersion reports an API level below 19.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package app.platform2

import kotlin.internal.PlatformImplementations

open class PlatformBase: PlatformImplementations() {
    final override fun addSuppressed(
        cause: Throwable,
        exception: Throwable
    ) {
        val version = AndroidVersion.sdkInt
        if (version == null || version >= 19) {
            // Use Throwable.addSuppressed unless the API level is known to be below 19.
            cause.addSuppressed(exception)
        } else {
            super.addSuppressed(cause, exception)
        }
    }
}
