/*
 * Countdown for a timed offer that ticks every 1000 ms, rewriting the current animation frame's
 * text with the time left and notifying the planet activity once time runs out.
 */
package me.zennovex.galaxy.activities;

import android.os.CountDownTimer;

import app.chat2.TimedOffer;
import app.badge.AnimationFrame;

final class OfferCountdownTimer extends CountDownTimer {
    /**
     * Public so that a frame loaded later can replace it; later ticks then write to the new frame.
     */
    public AnimationFrame frame;
    public TimedOffer offer;
    final AcGalaxyPlanet planet;

    public OfferCountdownTimer(AcGalaxyPlanet session, TimedOffer timedOffer, AnimationFrame animationFrame, long millisInFuture) {
        super(millisInFuture, 1000L);
        this.planet = session;
        this.offer = timedOffer;
        this.frame = animationFrame;
    }

    @Override // android.os.CountDownTimer
    public void onTick(long millisUntilFinished) {
        // With no frame, ticks pass without any text update.
        if (this.frame != null) {
            this.frame.setText(AcGalaxyPlanet.formatTimeLeft(millisUntilFinished));
        }
    }

    @Override // android.os.CountDownTimer
    public void onFinish() {
        // Expiry handling belongs to the planet activity; the offer itself is not touched here.
        AcGalaxyPlanet.onOfferExpired(planet);
    }
}
