/*
 * Singleton EventHandler that AnalyticsConnectorImpl.getInstance subscribes with a direct
 * executor. Its handler never returns normally.
 */
package app.analytics;

import app.events.Event;
import app.events.EventHandler;

public final class NoOpSubscriber implements EventHandler {
  public static final NoOpSubscriber INSTANCE = new NoOpSubscriber();

  /**
   * The private constructor leaves INSTANCE as the only instance.
   */
  private NoOpSubscriber() {}

  // Always fails with a NullPointerException.
  @Override
  public final void handleRegistration(Event registration) {
    registration.getClass();
    throw null;
  }
}
