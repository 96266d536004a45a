/*
 * Reads Build.VERSION.SDK_INT once by reflection; sdkInt stays null off Android, or when the value
 * is missing or not positive.
 */
package app.platform2

internal object AndroidVersion {
    val sdkInt: Int?

    init {
        val result: Int? = try {
            val buildVersionClass = Class.forName("android.os.Build\$VERSION")
            val sdkIntField = buildVersionClass.getField("SDK_INT")
            sdkIntField[null] as? Int
        } catch (e: Throwable) {
            null
        }
        sdkInt = if (result != null && result > 0) result else null
    }
}
