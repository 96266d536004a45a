/*
 * Builds one form-encoded POST for an install or deep-link event and sends it through the
 * application's data manager. Each setter adds a field to one shared FormBody.Builder, and only
 * when its value is non-null, so unset fields are simply absent from the body. send then adds the
 * type field, builds the request and hands it off with callbacks that ignore both outcomes. Call
 * the setters before send, and call send once, because each call adds another type field to the
 * same builder.
 */
package app.tracking;

import android.content.Context;

import java.io.IOException;

import com.facebook.applinks.AppLinkData;
import app.network.ResponseCallback;
import me.zennovex.galaxy.GalaxyApplication;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/** An install or deep-link report, posted as a form to the tracking server. */
public final class TrackingRequest {
    private final int type;
    private final FormBody.Builder form = new FormBody.Builder();
    /**
     * Starts empty, so a URL ending in "androidId=" gets nothing appended when setAndroidId never
     * received a non-null value.
     */
    private String androidId = "";

    public TrackingRequest(int type) {
        this.type = type;
    }

    public void setDeepLink(AppLinkData deepLink) {
        // Only the target URI is checked for null; deepLink itself must be non-null.
        if (deepLink.getTargetUri() != null) form.add("deeplink", deepLink.getTargetUri().toString());
    }

    public void setDeviceId(String deviceId) {
        if (deviceId != null) form.add("device_id", deviceId);
    }

    public void setReferrer(String referrer) {
        if (referrer != null) form.add("referrer", referrer);
    }

    public void setAdvertisingId(String advertisingId) {
        if (advertisingId != null) form.add("adv_id", advertisingId);
    }

    public void setAndroidId(String androidId) {
        if (androidId != null) {
            this.androidId = androidId;
            form.add("android_id", androidId);
        }
    }

    public void setEventType(String event) {
        form.add("event", event);
    }

    /** A URL ending in "androidId=" gets the android id appended. */
    public void send(Context context, String url) {
        form.add("type", String.valueOf(type));
        Request request = new Request.Builder().url(url.endsWith("androidId=") ? url + androidId : url).post(form.build()).build();
        ((GalaxyApplication) context.getApplicationContext()).getDataManager().sendPlain(request, new ResponseCallback() {
            // Both callbacks are empty, so the caller learns nothing of success or failure and the
            // response is not read here.
            @Override
            public void onFailure(IOException exception) {
            }

            @Override
            public void onResponse(Response response) {
            }
        }, null);
    }
}
