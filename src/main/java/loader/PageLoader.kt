/*
 * Drives a loading cycle that shows tips from a provider. startLoading resets the view, queues a
 * hide after 500 ms, fetches tips and starts the locator, whose callback sends a randomly picked
 * tip to the view. pause and resume toggle a flag that both the delayed hide and the callback
 * check. stopLoading stops the scheduler and the locator and shows the view, and scheduleAutoStop
 * queues that stop for 10 seconds later.
 */
package loader

import app.menu.Tips
import app.menu.TipsProvider
import app.page.ActionQueue
import app.page.RepeatingTimer
import app.pageview.StatusCallback
import java.util.Random

class PageLoader(
    loaderView: StatusCallback,
    private val source: TipsProvider?,
    scheduler: ActionQueue,
    locator: RepeatingTimer
){
    private val view: StatusCallback = loaderView
    private val scheduler: DelayedScheduler = scheduler
    private val locator: LocationProvider = locator

    var currentViewport: Tips = EMPTY_STATE
        private set
    /**
     * Last tip sent to the view; it is passed to pickRandomUrl so that the next pick differs where
     * possible.
     */
    private var selectedUrl: String = ""

    private var loading = false
    private var paused = false

    companion object {
        private val EMPTY_STATE = Tips(0, 0, emptyList())
    }

    fun scheduleAutoStop() {
        scheduler.schedule(10000) { stopLoading() }
    }

    fun pause() {
        paused = true
        view.onShow()
    }

    fun resume() {
        paused = false
        // The view is hidden again only while a load is running, whereas pause shows it in every
        // case.
        if (loading) view.onHide()
    }

    fun startLoading() {
        loading = true
        view.onReset()
        scheduler.schedule(500) {
            // The paused flag is read when the delay ends, not when the hide is scheduled.
            if (!paused) view.onHide()
        }

        currentViewport = source?.getTips() ?: EMPTY_STATE
        // With a null provider or a null result, the locator is not started and no tips are sent.
        if (currentViewport == EMPTY_STATE) return

        locator.start(currentViewport.total, currentViewport.page) {
            if (currentViewport.tips.isNotEmpty()
                && !paused
                && currentViewport.visible) {
                selectedUrl = pickRandomUrl(selectedUrl)
                view.onMessage(selectedUrl)
            }
        }
    }

    fun stopLoading() {
        loading = false
        scheduler.stop()
        locator.stop()
        view.onShow()
    }

    private fun pickRandomUrl(current: String): String {
        val list = currentViewport.tips
        if (list.isEmpty()) return ""
        val random = Random()
        var next: String
        // Pick a tip other than the current one, if the list has any
        do {
            // With tips [a, a] and current a, the any check fails and a is returned; with [a, b],
            // drawing repeats until it yields b.
            next = list[random.nextInt(list.size)] as String
        } while (next == current && list.any { it != current })
        return next
    }
}
