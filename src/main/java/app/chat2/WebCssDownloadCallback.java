package app.chat2;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.IOException;

import app.measurement.AppUtils;
import app.network.ResponseCallback;
import cb.s0;

final class WebCssDownloadCallback implements ResponseCallback {

    final ChatClient chat;

    WebCssDownloadCallback(ChatClient chat) {
        this.chat = chat;
    }
    @Override
    public void onFailure(IOException e) {

    }

    @Override
    public void onResponse(s0 response) throws IOException {
        if (response != null && response.z()) {
            byte[] data = response.a().a();
            FileOutputStream fos = null;
            try {
                fos = chat.context.openFileOutput("web.css", Context.MODE_PRIVATE);
                fos.write(data);
                fos.flush();
                // The stream is closed only when writing succeeds.
                fos.close();
            } catch (IOException e) {
                // Unlike the script download, a failure here is reported and not retried.
                chat.errorReporter.reportCss("0", null);
                return;
            }
            AppUtils.matchesMd5(chat.context.getFileStreamPath("web.css"), null);
        }
    }
}
