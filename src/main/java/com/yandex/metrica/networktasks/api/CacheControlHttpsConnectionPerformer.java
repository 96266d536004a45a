/*
 * Runs one HTTPS request through an HttpRequester, sending the client's previously stored ETag,
 * and reports the outcome through exactly one branch of the Client callbacks. A 200 response goes
 * to onResponse with the response's ETag and body, and a 304 goes to onNotModified. Any other
 * status code, or any Throwable thrown during the request or inside those two callbacks, ends in
 * onError.
 */
package com.yandex.metrica.networktasks.api;

import com.yandex.metrica.network.Response;

import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

public class CacheControlHttpsConnectionPerformer {

    private final HttpRequester requester;
    private final SSLSocketFactory sslSocketFactory;

    public CacheControlHttpsConnectionPerformer() {
        this.requester = new HttpRequester();
        this.sslSocketFactory = null;
    }

    public final void performRequest(String urlString, Client client) {
        boolean isCalled = false;
        try {
            final Response response = requester.execute(
                    client.getOldETag(),
                    urlString,
                    sslSocketFactory
            );

            switch (response.getCode()) {
                case HttpsURLConnection.HTTP_OK:
                    // Defaults to an empty string when the ETag header is absent, empty or has a
                    // null first value, so onResponse never receives null from here; only the
                    // first value is used when several are present.
                    String ETag = "";
                    final List<String> ETagHttpHeaders = response.getHeaders().get("ETag");
                    if (ETagHttpHeaders != null && ETagHttpHeaders.size() > 0) {
                        final String eTagFromResponse = ETagHttpHeaders.get(0);
                        if (eTagFromResponse != null) {
                            ETag = eTagFromResponse;
                        }
                    }
                    client.onResponse(ETag, response.getResponseData());
                    isCalled = true;
                    break;
                case HttpsURLConnection.HTTP_NOT_MODIFIED:
                    client.onNotModified();
                    isCalled = true;
                    break;
            }
        } catch (Throwable ignored) {
        }
        // The flag is set only after a success callback returns, so if onResponse throws, the
        // client still gets onError after that partial call.
        if (!isCalled) {
            client.onError();
        }
    }

    public interface Client {
        void onResponse(String eTag, byte[] responseData);

        void onNotModified();

        String getOldETag();

        void onError();
    }
}
