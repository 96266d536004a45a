package bridge;

import me.zennovex.galaxy.services.PendingNotification;

/** Shows a push message once its PendingNotification has loaded (also named notifications.NotificationCallback). */
public interface NotificationHost {

    /**
     * Called only after loading completes; the notification is then ready to show.
     */
    void showMessageNotification(PendingNotification notification);
}
