/*
 * Glide target that turns a loaded bitmap into a one-second frame of the planet's animation. The
 * frame shows the icon alone, with no background and no countdown text, tinted when the theme icon
 * color differs from the default.
 */
package me.zennovex.galaxy.activities;

import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import app.badge.AnimationFrame;

public final class PlanetFrameTarget extends CustomTarget {
    private AnimationDrawable animation;
    final AcGalaxyPlanet planet;

    public PlanetFrameTarget(AcGalaxyPlanet session, AnimationDrawable animationDrawable, int width, int height) {
        super(width, height);
        this.planet = session;
        this.animation = animationDrawable;
    }

    @Override
    public void onResourceReady(Object obj, Transition glideanimation) {
        Bitmap resource = (Bitmap) obj;
        AnimationFrame animationFrame = new AnimationFrame();
        AcGalaxyPlanet session = this.planet;
        BitmapDrawable drawable = new BitmapDrawable(session.getResources(), resource);
        // When the two colors are equal, the bitmap keeps its own colors.
        if (session.themeColors.getIconColor() != session.defaultIconColor) {
            drawable.setColorFilter(session.themeColors.getIconColor(), PorterDuff.Mode.SRC_IN);
        }
        // The null second drawable gives a frame without the offer background.
        animationFrame.setIcons(session.iconSize, drawable, null);
        // Each load appends a frame, so frames accumulate in load order.
        this.animation.addFrame(animationFrame, 1000);
        // Starts only when idle, so later frames join the running loop without restarting it.
        if (!this.animation.isRunning()) {
            this.animation.start();
        }
    }

    @Override
    public void onLoadCleared(Drawable placeholder) {
    }
}
