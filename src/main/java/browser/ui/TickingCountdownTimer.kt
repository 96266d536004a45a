/*
 * Counts down in one-second ticks, writing the time left as MM:SS into the owner's countdown view,
 * and shows 00:00 when it finishes.
 */
package browser.ui

import android.os.CountDownTimer
import java.util.Locale
import java.util.concurrent.TimeUnit

internal class TickingCountdownTimer(private val owner: CountdownOfferDialog, millisInFuture: Long) : CountDownTimer(millisInFuture, 1000) {

  override fun onFinish() {
    owner.getCountdownView().text = "00:00"
  }

  override fun onTick(millisUntilFinished: Long) {
    // Seconds are the total seconds minus the whole minutes in seconds: 125500 ms gives 2 minutes
    // and 125 − 120 = 5, shown as 02:05.
    owner.getCountdownView().text = String.format(Locale.ROOT, "%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished), TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)))
  }
}
