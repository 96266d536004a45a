/*
 * Glide target that receives an offer icon bitmap and appends it as a one-second frame to the
 * planet's animation. The frame shows the icon over the offer background, labelled with the time
 * left. The planet's single offer timer is created on the first load. Later loads only point that
 * timer at the newest frame, so just one countdown runs.
 */
package me.zennovex.galaxy.activities;

import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import me.zennovex.galachat.R;
import app.chat2.TimedOffer;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import app.badge.AnimationFrame;

public final class OfferImageTarget extends CustomTarget {
    private AnimationDrawable animation;
    private TimedOffer offer;
    final AcGalaxyPlanet planet;

    public OfferImageTarget(AcGalaxyPlanet session, TimedOffer timedOffer, AnimationDrawable animationDrawable, int width, int height) {
        super(width, height);
        this.planet = session;
        this.offer = timedOffer;
        this.animation = animationDrawable;
    }

    @Override
    public void onResourceReady(Object obj, Transition glideanimation) {
        Bitmap resource = (Bitmap) obj;
        AnimationFrame animationFrame = new AnimationFrame();
        AcGalaxyPlanet session = this.planet;
        BitmapDrawable drawable = new BitmapDrawable(session.getResources(), resource);
        // Tints only when the theme icon color differs from the default; SRC_IN keeps the bitmap's
        // alpha shape and fills it with the color.
        if (session.themeColors.getIconColor() != session.defaultIconColor) {
            drawable.setColorFilter(session.themeColors.getIconColor(), PorterDuff.Mode.SRC_IN);
        }
        animationFrame.setIcons(session.iconSize, drawable, session.getResources().getDrawable(R.drawable.offer_bg));
        // Time left in milliseconds: an offer expiring 90000 ms from now gives 90000 for both the
        // label and the timer length. A past expiry gives a negative value, and a CountDownTimer
        // started with zero or less finishes immediately.
        long time = this.offer.expiresAt - System.currentTimeMillis();
        animationFrame.setText(AcGalaxyPlanet.formatTimeLeft(time));
        // A single countdown is shared; later frames only replace the frame it updates
        if (session.offerTimer == null) {
            // The timer keeps the offer and time from this first load; later loads with other
            // offers do not change it.
            session.offerTimer = new OfferCountdownTimer(session, this.offer, animationFrame, time);
            session.offerTimer.start();
        } else {
            session.offerTimer.frame = animationFrame;
        }
        // Each frame lasts 1000 ms, and every load appends a frame rather than replacing one.
        this.animation.addFrame(animationFrame, 1000);
        // Starts only when idle, so appending to a running animation does not restart it.
        if (!this.animation.isRunning()) {
            this.animation.start();
        }
    }

    @Override
    public void onLoadCleared(Drawable placeholder) {
    }
}
