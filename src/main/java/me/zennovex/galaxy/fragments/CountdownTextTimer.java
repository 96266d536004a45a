/*
 * Counts down from the given timeout, ticking once a second, and shows the remaining time as mm:ss
 * in the owner's countdownView. When it finishes it shows 00:00 and dismisses the owner.
 */
package me.zennovex.galaxy.fragments;

import android.os.CountDownTimer;
import android.widget.TextView;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

final class CountdownTextTimer extends CountDownTimer {
    final BrowserFragment owner;

    CountdownTextTimer(BrowserFragment fragment, long timeout) {
        super(timeout, 1000);
        this.owner = fragment;
    }

    @Override
    public final void onFinish() {
        this.owner.countdownView.setText("00:00");
        this.owner.dismiss();
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        TextView textView = this.owner.countdownView;
        Locale locale = Locale.ROOT;
        Object[] objArr = new Object[2];
        // Whole minutes, then leftover seconds. For 125000 ms: minutes = 2, seconds = 125 - 120 =
        // 5, shown as "02:05". At 100 minutes or more the minute field grows past two digits.
        objArr[0] = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished);
        objArr[1] = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished));
        // Locale.ROOT keeps the digits ASCII whatever the device locale is.
        textView.setText(String.format(locale, "%02d:%02d", objArr));
    }
}
