/*
 * Writes a successful response body to the app-private file web.css, replacing any earlier copy,
 * then passes that file to AppUtils.matchesMd5 with null as the second argument.
 */
package app.chat2;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.IOException;

import app.measurement.AppUtils;
import app.network.ResponseCallback;
import app.stats.StatsLogger;
import okhttp3.Response;

final class WebCssDownloadCallback implements ResponseCallback {

    final ChatClient chat;

    WebCssDownloadCallback(ChatClient chat) {
        this.chat = chat;
    }
    @Override
    public void onFailure(IOException e) {

    }

    @Override
    public void onResponse(Response response) throws IOException {
        // Failed or null responses are left without action here.
        if (response != null && response.isSuccessful()) {
            byte[] data = response.body().bytes();
            FileOutputStream fos = null;
            try {
                fos = chat.context.openFileOutput("web.css", Context.MODE_PRIVATE);
                fos.write(data);
                fos.flush();
                fos.close();
            } catch (IOException e) {
                // On a write error the stats logger records it and the MD5 check is skipped.
                StatsLogger.getInstance().log("web.css: 0");
                return;
            }
            AppUtils.matchesMd5(chat.context.getFileStreamPath("web.css"), null);
        }
    }
}
