package app.chat2;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.IOException;

import app.measurement.AppUtils;
import app.network.ResponseCallback;
import cb.m0;
import cb.n0_2;
import cb.s0;

final class WebJsDownloadCallback implements ResponseCallback {

    final ChatClient chat;

    WebJsDownloadCallback(ChatClient chat) {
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
                fos = chat.context.openFileOutput("web.js", Context.MODE_PRIVATE);
                fos.write(data);
                fos.flush();
                // The stream is closed only when writing succeeds.
                fos.close();
            } catch (IOException e) {
                chat.errorReporter.report("0", null);
                return;
            }
            // Its result is ignored.
            AppUtils.matchesMd5(chat.context.getFileStreamPath("web.js"), null);
        } else {
            if (response != null) {
                response.a().close();
                // A failed request to the fallback URL itself stops here so it does not retry
                // forever.
                if (response.R().i().toString().equals(String.format("https://chat.example/services/js/browser%s.js", ""))) {
                    // to prevent from looping
                    return;
                }
            }
            // Other failures are reported and the fallback script is requested once.
            chat.errorReporter.report("0", null);
            m0 jsReqBuilder = new m0();
            jsReqBuilder.j(String.format("https://chat.example/services/js/browser%s.js", ""));
            n0_2 jsRequest = jsReqBuilder.b();
            chat.httpClient.enqueue(jsRequest, chat.jsCallback, null);
        }
    }
}
