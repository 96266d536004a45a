package app.stats;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

/** Keys and messages for crash reports; with no crash reporter in the app they go to the log. */
public final class StatsLogger {
    private static final StatsLogger INSTANCE = new StatsLogger();
    /**
     * Keys print in the order they were first set. Setting a key again replaces its value in
     * place.
     */
    private final Map<String, String> keys = new LinkedHashMap<>();

    public static StatsLogger getInstance() {
        return INSTANCE;
    }

    public synchronized void setKey(String key, String value) {
        keys.put(key, value);
    }

    public synchronized void log(String message) {
        Log.i("StatsLogger", message + " " + keys);
    }
}
