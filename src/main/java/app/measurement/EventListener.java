/*
 * A callback that receives an event's timestamp, extras bundle and two string values.
 */
package app.measurement;

import android.os.Bundle;

public interface EventListener {
    void onEvent(long timestamp, Bundle extras, String data1, String data2);
}
