package overlay;

/** The planet's weather overlay switch, set from the weather setting (pref_key_weather). */
public final class WeatherLayer {

    /**
     * On by default, until the setting is applied.
     */
    public boolean enabled = true;
}
