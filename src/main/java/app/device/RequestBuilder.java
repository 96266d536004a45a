package app.device;

import kotlin.jvm.functions.Function2;
import model.HistoryStore;
import sanitizer.HtmlSanitizer;

/**
 * As a two-argument function, cleans server HTML against the scheme.
 */
public final class RequestBuilder implements Function2
{
    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object str, Object historyStore)
    {
        // Both casts throw ClassCastException if the caller passes other types; arguments are
        // expected as a string and a history store.
        return HtmlSanitizer.INSTANCE.sanitizeHtml((String) str, (HistoryStore) historyStore);
    }
}
