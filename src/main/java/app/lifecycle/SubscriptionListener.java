/*
 * Pairs subscribe and unsubscribe calls, each given the Activity concerned.
 */
package app.lifecycle;

import android.app.Activity;

public interface SubscriptionListener {

    void subscribe(Activity activity);

    void unsubscribe(Activity activity);

}
