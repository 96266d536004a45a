package me.zennovex.galaxy.fragments;

import java.io.IOException;

import http.HttpResponse;
import app.network.ResponseCallback;

final class StreamCloseCallback implements ResponseCallback {
    @Override
    public final void onFailure(IOException e) {
    }

    @Override
    public final void onResponse(HttpResponse httpResponse) {
        httpResponse.body().close();
    }
}
