package app.chat3;

import cb.m0;
import cb.n0_2;
import cb.s0;
import cb.v0_2;

import app.network.SchemeRequestExecutor;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public final class HttpStreamFetcher implements com.bumptech.glide.load.data.e_2 {
    private final SchemeRequestExecutor requestExecutor;
    private final j1.x url;
    private x1.e_2 stream;
    private v0_2 responseBody;

    public HttpStreamFetcher(SchemeRequestExecutor requestExecutor, j1.x url) {
        this.requestExecutor = requestExecutor;
        this.url = url;
    }

    @Override
    public final void b() {
        // The stream is closed before the response body; a failure closing the stream is ignored
        // so the body is still released.
        InputStream inputStream = this.stream;
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
            }
        }
        v0_2 body = this.responseBody;
        if (body != null) {
            body.close();
        }
    }

    @Override
    public final void cancel() {
    }

    @Override
    public final Class a() {
        return InputStream.class;
    }

    @Override
    public final d1.a_2 e() {
        return d1.a_2.REMOTE;
    }

    @Override
    public final void f(com.bumptech.glide.n_2 priority, com.bumptech.glide.load.data.d_2 callback) {
        m0 requestBuilder = new m0();
        requestBuilder.j(this.url.f());
        // Every header held by the URL object is copied onto the request before it is built.
        for (Map.Entry entry : this.url.d().entrySet()) {
            requestBuilder.a((String) entry.getKey(), (String) entry.getValue());
        }
        n0_2 request = requestBuilder.b();
        s0 response = this.requestExecutor.executeWithSchemes(request);
        this.responseBody = response.a();
        // On an unsuccessful response the body is closed and the callback is never called.
        if (!response.z()) {
            this.responseBody.close();
        } else {
            long contentLength = this.responseBody.i();
            // The stream wraps the body's byte stream together with its reported content length.
            this.stream = x1.e_2.i(this.responseBody.r().P(), contentLength);
            callback.d(this.stream);
        }
    }
}
