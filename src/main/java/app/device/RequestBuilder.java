package app.device;

import na.HistoryStore;
import s8.p_2;
import s9.RequestCodec;
import i6.ConfigBuilder;
import f6.HttpRequest;
import f6.HttpRequestBuilder;

/**
 * Builds configured HTTP requests and, as a two-argument function, creates request codecs.
 */
public final class RequestBuilder implements p_2
{
    /**
     * The value is applied through a fresh config, replacing any config the builder already held
     * before build.
     */
    public static HttpRequest buildRequest(int value, HttpRequestBuilder httpRequestBuilder)
    {
        ConfigBuilder configBuilder = new ConfigBuilder();
        configBuilder.setValue(value);
        httpRequestBuilder.setConfig(configBuilder.build());
        return httpRequestBuilder.build();
    }

    @Override // s8.p_2
    public final Object invoke(Object str, Object historyStore)
    {
        // Both casts throw ClassCastException if the caller passes other types; arguments are
        // expected as a string and a history store.
        return RequestCodec.create((String) str, (HistoryStore) historyStore);
    }
}
