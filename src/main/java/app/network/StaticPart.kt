package app.network

/**
 * The client identity that does not change while the app runs: build number (KBV), device model,
 * OS version, language and network operator.
 */
class StaticPart(
    private val kbv: String,
    private val model: String,
    private val osVersion: String,
    private val language: String,
    private val carrier: String?
) {
    fun kbv(): String = kbv
    fun language(): String = language
    /**
     * A fixed value sent as X-Galaxy-Client-Ver, separate from kbv.
     */
    fun clientVersion(): String = "9.5.29"
    /** The store the app was installed from. */
    fun appSourceId(): String = "google"
    fun model(): String = model
    fun osVersion(): String = osVersion
    fun carrier(): String? = carrier
    fun iap(): String? = "google"
    /**
     * Always null, so CombinedParts never sends X-Galaxy-Offerwall.
     */
    fun offerwall(): String? = null
}
