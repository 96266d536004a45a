/*
 * Shows a minutes:seconds countdown in a browser fragment and dismisses that fragment when time
 * runs out.
 */
package me.zennovex.galaxy.fragments;

import android.os.CountDownTimer;
import android.widget.TextView;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

final class CountdownTimer extends CountDownTimer {
    final BrowserFragment owner;

    CountdownTimer(BrowserFragment owner, long millis) {
        super(millis, 1000L);
        this.owner = owner;
    }

    @Override
    public final void onFinish() {
        // Writes 00:00 itself because CountDownTimer does not deliver a final tick at zero.
        this.owner.countdownView.setText("00:00");
        this.owner.dismiss();
    }

    @Override
    public final void onTick(long millisRemaining) {
        TextView v = this.owner.countdownView;
        Locale root = Locale.ROOT;
        // Seconds are the remainder after whole minutes: 125000 ms gives 2 minutes and 125 - 120 =
        // 5 seconds, shown as 02:05.
        Object[] args = new Object[]{TimeUnit.MILLISECONDS.toMinutes(millisRemaining), TimeUnit.MILLISECONDS.toSeconds(millisRemaining) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisRemaining))};
        v.setText(String.format(root, "%02d:%02d", args));
    }
}
