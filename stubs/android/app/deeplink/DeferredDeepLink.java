/*
 * Stand-in for Facebook's deferred app link (AppLinkData of facebook-applinks, which is not on the
 * build's class path): the attribution service is not rebuilt, so no deferred link is ever found.
 */
package app.deeplink;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

public final class DeferredDeepLink {
    private DeferredDeepLink() {
    }

    /** Answers on a background thread, as the service does, with no link. */
    public static void fetch(Context context, DeepLinkCallback callback) {
        new Thread(() -> callback.onDeepLinkFetched(null), "deferred-deep-link").start();
    }

    public Uri getTargetUri() {
        return null;
    }

    public String getRef() {
        return null;
    }

    public String getPromotionCode() {
        return null;
    }

    public Bundle getArguments() {
        return null;
    }
}
