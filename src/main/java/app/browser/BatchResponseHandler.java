package app.browser;

import android.os.Handler;
import android.os.Message;

import java.io.IOException;

import app.network.ResponseCallback;
import okhttp3.Response;

/**
 * Hands the JSON reply to a batch of object view requests to the planet fragment's handler
 * (message 24101987, obj the body).
 */
public final class BatchResponseHandler implements ResponseCallback {
    private final Handler handler;

    public BatchResponseHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * A failed request sends no message, so the handler never hears of it.
     */
    @Override
    public void onFailure(IOException exception) {
    }

    @Override
    public void onResponse(Response response) throws IOException {
        // A reply without a body still reaches the handler, as an empty string.
        String body = response.body() != null ? response.body().string() : "";
        Message.obtain(handler, 24101987, body).sendToTarget();
    }
}
