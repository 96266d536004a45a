/*
 * Discards HTTP results: failures are ignored and each response body is closed unread, releasing
 * its connection.
 */
package me.zennovex.galaxy.fragments;

import java.io.IOException;

import app.network.ResponseCallback;
import okhttp3.Response;

final class StreamCloseCallback implements ResponseCallback {
    @Override
    public final void onFailure(IOException e) {
    }

    @Override
    public final void onResponse(Response httpResponse) {
        httpResponse.body().close();
    }
}
