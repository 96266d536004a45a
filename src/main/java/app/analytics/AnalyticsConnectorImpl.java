/*
 * Implements AnalyticsConnector over one process-wide measurement proxy q_2. getInstance creates
 * it the first time and returns it after that. Each operation first checks its inputs through b_2
 * and does nothing, or returns null, when a check fails. Events and the token then go to the
 * proxy. Listeners are kept in a map keyed by origin, and only the origins "fiam" and "clx" get
 * one.
 */
package app.analytics;

import android.content.Context;
import android.os.Bundle;

import app.common.Checks;
import app.events.Subscriber;

import com.bumptech.glide.load.data.q_2;
import com.google.android.gms.internal.measurement.j2_2;
import com.google.firebase.analytics.connector.internal.b_2;
import com.google.firebase.analytics.connector.internal.f;
import com.google.firebase.h_2;

import java.util.concurrent.ConcurrentHashMap;

public final class AnalyticsConnectorImpl implements AnalyticsConnector {

  /**
   * Volatile, so the double-checked locking in getInstance never hands out a half-built object to
   * another thread.
   */
  private static volatile AnalyticsConnectorImpl instance;

  final q_2 measurement;
  /**
   * Maps an origin string to its listener proxy. The check in registerEventListener keeps one
   * entry per origin.
   */
  final ConcurrentHashMap listeners;


  AnalyticsConnectorImpl(q_2 measurementProxy) {
    Checks.checkNotNull(measurementProxy);
    this.measurement = measurementProxy;
    this.listeners = new ConcurrentHashMap<>();
  }

  /**
   * Checks every argument for null on each call, including the application context. Only the first
   * successful call builds the instance, so the arguments of later calls have no effect.
   */
  public static AnalyticsConnector getInstance(h_2 app, Context context,
                                               Subscriber subscriber) {
    Checks.checkNotNull(app);
    Checks.checkNotNull(context);
    Checks.checkNotNull(subscriber);
    Checks.checkNotNull(context.getApplicationContext());

    if (instance == null) {
      synchronized (AnalyticsConnectorImpl.class) {
        if (instance == null) {
          // A capacity of one fits the single flag that may be put in below.
          Bundle bundle = new Bundle(1);
          // Only when app.r() is true does the handler get subscribed and
          // "dataCollectionDefaultEnabled" get copied from app.q(). Otherwise the proxy is built
          // from an empty Bundle.
          if (app.r()) {
            // Runnable::run makes the subscriber call the handler on the publishing thread.
            subscriber.subscribe(Runnable::run, NoOpSubscriber.INSTANCE);
            bundle.putBoolean("dataCollectionDefaultEnabled", app.q());
          }
          q_2 measurementProxy = j2_2.n(context, bundle).k();
          instance = new AnalyticsConnectorImpl(measurementProxy);
        }
      }
    }
    return instance;
  }

  /**
   * Returns null in four cases: b_2.d fails, the origin already has a listener, the origin is
   * neither "fiam" nor "clx", or no proxy is built. On success it returns a fresh
   * NoOpRegistration.
   */
  @Override
  public final Registration registerEventListener(String origin, EventListener listener) {
    if (!b_2.d(origin)) {
      return null;
    }
    if (!origin.isEmpty() && listeners.containsKey(origin) && listeners.get(origin) != null) {
      return null;
    }
    Object listenerProxy = null;
    if ("fiam".equals(origin)) {
      listenerProxy =
          new com.google.firebase.analytics.connector.internal.d_2(
              measurement, listener);
    } else if ("clx".equals(origin)) {
      listenerProxy = new f(measurement, listener);
    }

    if (listenerProxy == null) {
      return null;
    }
    listeners.put(origin, listenerProxy);
    return new NoOpRegistration();
  }

  @Override
  public final void sendFcmToken(String fcmToken) {
    // The "fcm" origin is checked here, not a caller-supplied one.
    if (!b_2.d("fcm")) {
      return;
    }
    measurement.o(fcmToken);
  }

  @Override
  public final void logEvent(String origin, String name, Bundle params) {
    if (!b_2.d(origin)) {
      return;
    }
    // Three gates run in order, and any false result drops the event silently. The origin is
    // checked first, then the name with its params, then all three together.
    if (!b_2.b(params, name)) {
      return;
    }
    if (!b_2.a(origin, name, params)) {
      return;
    }

    // "_ae" events from the "clx" origin are flagged with "_r".
    if ("clx".equals(origin) && "_ae".equals(name)) {
      // This writes into the caller's own Bundle, so the caller sees the "_r" entry after the
      // call.
      params.putLong("_r", 1);
    }
    measurement.k(origin, name, params);
  }
}
