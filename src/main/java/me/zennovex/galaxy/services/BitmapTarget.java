/*
 * Glide target that receives a decoded bitmap and sends it to one of two uses, chosen by the kind
 * given at construction. Kind 0 treats owner as a PendingNotification: it stores the bitmap as the
 * icon and delivers the notification once its user lookup is also done. Any other kind treats
 * owner as the SvGalaxy service and, while its session is connected, publishes one dynamic
 * launcher shortcut for the current planet with the bitmap as its icon. owner is cast without
 * checks, so kind and owner type must agree.
 */
package me.zennovex.galaxy.services;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;

import androidx.core.graphics.drawable.IconCompat;

import java.util.ArrayList;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import me.zennovex.galaxy.activities.AcGalaxyPlanet;

final class BitmapTarget extends CustomTarget<Bitmap> {

    /**
     * Selects the handler: 0 means notification icon, and every other value means planet shortcut
     * icon.
     */
    public final int kind;

    /**
     * Cast in handleBitmap to PendingNotification or SvGalaxy according to kind; a mismatched pair
     * fails with ClassCastException when the image arrives.
     */
    final Object owner;

    public BitmapTarget(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onResourceReady(Bitmap resource, Transition<? super Bitmap> request) {
        switch (kind) {

            case 0:
                handleBitmap(resource);
                break;
            default:
                handleBitmap(resource);

        }
    }

    public final void handleBitmap(Bitmap bitmap) {
        switch (kind) {

            case 0:
                ((PendingNotification) owner).iconBitmap = bitmap;
                // The user lookup in ConfigObserver runs the same check, so delivery waits for
                // whichever of the two finishes second.
                if (PendingNotification.isReady((PendingNotification) owner)) {
                    PendingNotification.deliver((PendingNotification) owner);
                }
                break;
            default: {
                SvGalaxy svc = ((SvGalaxy) owner);
                // The session is checked when the image arrives, not when the load started, so a
                // bitmap that arrives after a disconnect is dropped.
                if (svc.session != null && svc.session.isConnected()) {
                    if (Build.VERSION.SDK_INT >= 25) {
                        Intent shortcutIntent = new Intent(svc, AcGalaxyPlanet.class);
                        // Shortcut intents must carry an action, so the action is set on the
                        // intent and is also repeated as an extra.
                        shortcutIntent.setAction("join");
                        shortcutIntent.putExtra("action", "join");
                        shortcutIntent.putExtra("id", svc.session.planetId);
                        shortcutIntent.putExtra("pwd", svc.session.password);
                        shortcutIntent.putExtra("name", svc.session.planetName);
                        // If the planet activity is already in the task, the activities above it
                        // are closed and that instance receives the intent.
                        shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        if (Build.VERSION.SDK_INT >= 25) {
                            // The shortcut id is the planet id, and setDynamicShortcuts replaces
                            // the app's whole dynamic list, so only the latest planet keeps a
                            // shortcut.
                            ShortcutInfoCompat.Builder builder = new ShortcutInfoCompat.Builder(svc, String.valueOf(svc.session.planetId));
                            builder.setShortLabel(String.valueOf(svc.session.planetName));
                            builder.setLongLabel(String.valueOf(svc.session.planetName));
                            builder.setIcon(IconCompat.createWithBitmap(bitmap));
                            builder.setIntent(shortcutIntent);
                            ShortcutInfoCompat shortcutInfo = builder.build();
                            ArrayList<ShortcutInfoCompat> shortcuts =
                                    new ArrayList<ShortcutInfoCompat>();
                            shortcuts.add(shortcutInfo);
                            ShortcutManagerCompat.setDynamicShortcuts(svc.getApplicationContext(), shortcuts);

                        }
                    }
                }
                break;
            }
        }
    }

    @Override
    public final void onLoadCleared(Drawable placeholder) {
    }
}
