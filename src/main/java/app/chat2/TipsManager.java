package app.chat2;

/** Whether the chat shows tips (the pref_key_tips setting). */
public final class TipsManager {

    /**
     * Tips are on until the setting turns them off.
     */
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
