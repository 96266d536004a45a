/*
 * A contract for a measurement backend. It covers logging events, setting, clearing and listing
 * conditional user properties, reading user properties, and getting or setting the user ID and app
 * instance ID. It also reports the timestamp, the current screen, the app ID and the maximum
 * number of user properties.
 */
package app.measurement;

import android.os.Bundle;

import java.util.List;
import java.util.Map;

public interface MeasurementApi {
    public void logEvent(String method, String key, Bundle bundle);

    void setConditionalUserProperty(Bundle bundle);
    void clearConditionalUserProperty(String event, String eventTag, Bundle formatArgs);

    List getConditionalUserProperties(String loc, String startChar);
    Map getUserProperties(String loc, String timerName, boolean useEmoji);

    void setUserId(String userId);

    long getTimestamp();

    String getCurrentScreenClass();
    String getCurrentScreenName();
    String getGmpAppId();
    String getAppInstanceId();
    int getMaxUserProperties(String userId);

    void setAppInstanceId(String appInstanceId);
}
