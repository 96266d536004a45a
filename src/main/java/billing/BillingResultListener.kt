package billing

import com.android.billingclient.api.BillingResult

/**
 * Told of a billing call's result and the items it returned (ParserUtils implements it).
 */
interface BillingResultListener {
    /**
     * list may be null; implementations must check before reading it.
     */
    fun onBillingResult(billingResult: BillingResult, list: MutableList<*>?)
}
