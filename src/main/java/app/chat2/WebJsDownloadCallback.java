/*
 * Writes a successful response body to the app-private file web.js and runs AppUtils.matchesMd5 on
 * it, logging to StatsLogger if the write fails. An unsuccessful or null response triggers a
 * request for a fixed fallback script through the data manager, with this object as the callback,
 * so the fallback's response is handled by this same method.
 */
package app.chat2;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.IOException;

import app.measurement.AppUtils;
import app.network.ResponseCallback;
import app.stats.StatsLogger;
import me.zennovex.galaxy.GalaxyApplication;
import okhttp3.Request;
import okhttp3.Response;

final class WebJsDownloadCallback implements ResponseCallback {

    final ChatClient chat;

    WebJsDownloadCallback(ChatClient chat) {
        this.chat = chat;
    }
    @Override
    public void onFailure(IOException e) {

    }

    @Override
    public void onResponse(Response response) throws IOException {
        if (response != null && response.isSuccessful()) {
            byte[] data = response.body().bytes();
            FileOutputStream fos = null;
            try {
                fos = chat.context.openFileOutput("web.js", Context.MODE_PRIVATE);
                fos.write(data);
                fos.flush();
                fos.close();
            } catch (IOException e) {
                StatsLogger.getInstance().log("web.js: 0");
                return;
            }
            AppUtils.matchesMd5(chat.context.getFileStreamPath("web.js"), null);
        } else {
            // A null response has no body to close and goes straight to the fallback request.
            if (response != null) {
                response.body().close();
                // If the failed request was already the fallback, nothing is logged and no further
                // request is made.
                if (response.request().url().toString().equals(String.format("https://chat.example/services/js/browser%s.js", ""))) {
                    // to prevent from looping
                    return;
                }
            }
            StatsLogger.getInstance().log("web.js: 0");
            Request.Builder jsReqBuilder = new Request.Builder();
            jsReqBuilder.url(String.format("https://chat.example/services/js/browser%s.js", ""));
            Request jsRequest = jsReqBuilder.build();
            ((GalaxyApplication) chat.context.getApplicationContext()).getDataManager().sendPlain(jsRequest, this, null);
        }
    }
}
