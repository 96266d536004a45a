/*
 * Collects the text of one message notification and waits for up to two optional asynchronous
 * inputs before handing itself to NotificationHost.showMessageNotification: a user record looked
 * up by title, and a bitmap loaded from iconUri. setTitle and setIconUri must be called before
 * load, because load starts work only for the values set at that moment. Each completion callback
 * stores its result and then rechecks isReady. If neither a title nor an icon is set, load starts
 * nothing.
 */
package me.zennovex.galaxy.services;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import app.data.AppDatabase;
import app.data.AppUser;

import helpers.UserLookup;

import lookup.LookupRequest;

import io.reactivex.internal.operators.single.SingleCreate;
import io.reactivex.schedulers.Schedulers;

import com.bumptech.glide.Glide;

import app.device.DeviceState;

import bridge.NotificationHost;

public final class PendingNotification {

    private Uri iconUri;
    private String title;
    public AppUser avatar;
    public Bitmap iconBitmap;
    public String text;
    public String subtitle;
    public String chatName;
    private Context context;
    private NotificationHost service;

    public PendingNotification(Context context, NotificationHost service, String chatName, String text, String subtitle) {
        this.context = context;
        this.service = service;
        this.chatName = chatName;
        this.text = text;
        this.subtitle = subtitle;
    }

    /**
     * An unset input counts as satisfied. Example: with a title and no icon, the second clause is
     * true at once, so the notification is ready when the avatar arrives.
     */
    static boolean isReady(PendingNotification instance) {
        return (instance.title == null || instance.avatar != null) &&
                (instance.iconUri == null || instance.iconBitmap != null);
    }

    static void deliver(PendingNotification instance) {
        instance.service.showMessageNotification(instance);
    }

    public void load() {
        if (title != null) {
            // The lookup is subscribed on the io scheduler and observed on the DeviceState
            // fallback scheduler, and its result reaches ConfigObserver.
            UserLookup req = new UserLookup(new AppDatabase(this.context), new LookupRequest(2, title));
            new SingleCreate(req)
                    .subscribeOn(Schedulers.io())
                    .observeOn(DeviceState.getInstance().getFallbackCache())
                    .subscribe(new ConfigObserver(this));
        }

        if (iconUri != null) {
            // Kind 0 sends the decoded bitmap back into iconBitmap through
            // BitmapTarget.handleBitmap.
            Glide.with(this.context)
                    .asBitmap().load(iconUri)
                    .into(
                            new BitmapTarget(0, this));

        }
    }

    public void setIconUri(Uri uri) {
        this.iconUri = uri;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
