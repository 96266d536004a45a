/*
 * Callback that receives an event's integer origin and its parameter Bundle.
 */
package app.analytics;

import android.os.Bundle;

public interface EventListener {

  void onEvent(int origin, Bundle params);
}
