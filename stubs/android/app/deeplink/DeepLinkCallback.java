/* Stand-in for AppLinkData.CompletionHandler (see DeferredDeepLink). */
package app.deeplink;

public interface DeepLinkCallback {
    void onDeepLinkFetched(DeferredDeepLink deepLink);
}
