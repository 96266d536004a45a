package browser.ui

import loading.LoadFailure

/**
 * Used where a failure callback is required but nothing should happen.
 */
internal object NoOpLambda : (LoadFailure) -> Unit {
    // The failure is ignored.
    override fun invoke(value: LoadFailure) {
    }
}
