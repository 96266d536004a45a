package browser.ui

import io.reactivex.disposables.Disposable as LoadFailure

/**
 * Used where a failure callback is required but nothing should happen.
 */
internal object NoOpLambda : (LoadFailure) -> Unit {
    // The failure is ignored.
    override fun invoke(value: LoadFailure) {
    }
}
