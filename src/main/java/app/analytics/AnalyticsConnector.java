/*
 * Interface for sending a messaging token and logging events to analytics, and for registering one
 * event listener per origin.
 */
package app.analytics;

import android.os.Bundle;

public interface AnalyticsConnector {

  void sendFcmToken(String token);

  void logEvent(String origin, String name, Bundle params);

  Registration registerEventListener(String origin, EventListener listener);
}
