/*
 * Fetches a Glide URL over OkHttp for Glide's decoding pipeline. loadData copies the URL and its
 * headers into a request and runs it through the given SchemeRequestExecutor. It then either
 * reports failure or hands back the body stream. Glide later calls cleanup, which closes whatever
 * loadData left open.
 */
package app.chat3;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.util.ContentLengthInputStream;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import app.network.SchemeRequestExecutor;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public final class HttpStreamFetcher implements DataFetcher<InputStream> {
    private final SchemeRequestExecutor requestExecutor;
    private final GlideUrl url;
    /**
     * Set only by a successful loadData. It stays null after a failed one, so cleanup skips it.
     */
    private InputStream stream;
    /**
     * Set as soon as a response arrives, whether it succeeded or not.
     */
    private ResponseBody responseBody;

    public HttpStreamFetcher(SchemeRequestExecutor requestExecutor, GlideUrl url) {
        this.requestExecutor = requestExecutor;
        this.url = url;
    }

    @Override
    public final void cleanup() {
        // A close failure on the stream is ignored, so the body below is still closed.
        InputStream inputStream = this.stream;
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
            }
        }
        ResponseBody body = this.responseBody;
        if (body != null) {
            body.close();
        }
    }

    /**
     * Does nothing: a request already handed to the executor is not interrupted from here.
     */
    @Override
    public final void cancel() {
    }

    @Override
    public final Class<InputStream> getDataClass() {
        return InputStream.class;
    }

    @Override
    public final DataSource getDataSource() {
        return DataSource.REMOTE;
    }

    @Override
    public final void loadData(Priority priority, DataCallback<? super InputStream> callback) {
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(this.url.toStringUrl());
        // Each GlideUrl header goes through addHeader, so it is appended rather than replacing an
        // existing value of that name.
        for (Map.Entry entry : this.url.getHeaders().entrySet()) {
            requestBuilder.addHeader((String) entry.getKey(), (String) entry.getValue());
        }
        Request request = requestBuilder.build();
        Response response = this.requestExecutor.executeWithSchemes(request);
        this.responseBody = response.body();
        // On an unsuccessful response the body is closed and the callback is told of the failure.
        if (!response.isSuccessful()) {
            this.responseBody.close();
            callback.onLoadFailed(new IOException("Request failed with code: " + response.code()));
        } else {
            // OkHttp reports -1 when the length is unknown. ContentLengthInputStream wraps the
            // stream with this value so reads can be checked against it.
            long contentLength = this.responseBody.contentLength();
            this.stream = ContentLengthInputStream.obtain(this.responseBody.byteStream(), contentLength);
            callback.onDataReady(this.stream);
        }
    }
}
