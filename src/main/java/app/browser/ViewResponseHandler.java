package app.browser;

import android.os.Handler;
import android.os.Message;

import java.io.IOException;

import app.network.ResponseCallback;
import okhttp3.Response;

/**
 * Hands the reply to a single object view request to the planet fragment's handler (message
 * 22101987, arg1 the view id, obj the body).
 */
public final class ViewResponseHandler implements ResponseCallback {
    private final int id;
    private final Handler handler;

    /**
     * The id comes back as arg1, so the handler can tell which view a reply is for.
     */
    public ViewResponseHandler(int id, Handler handler) {
        this.id = id;
        this.handler = handler;
    }

    /**
     * A failed request sends no message; the waiting view gets no reply.
     */
    @Override
    public void onFailure(IOException exception) {
    }

    @Override
    public void onResponse(Response response) throws IOException {
        // A reply without a body still arrives, as an empty string.
        String body = response.body() != null ? response.body().string() : "";
        Message.obtain(handler, 22101987, id, 0, body).sendToTarget();
    }
}
