package chat;

import me.zennovex.galaxy.planet.MenuAddonItem;

/**
 * The chat session's events as the astral screen (AcAstral) takes them: connection, login and
 * join results, kicks and disconnects. store.AuthStore and store.LinksStore hand them on from the
 * client's event bundles.
 */
public interface ClientCallbacks {
    void onConnected();

    /**
     * channelId and mode are strings as the client's event bundle carries them.
     */
    void onJoinFailed(String channelId, String mode);

    void onStatus(String mode);

    void onConnectionError(String mode);

    void onSessionExpired();

    void onKicked(String roomInfo, String message);

    void onJoinBlocked(String roomName, String remaining);

    void onMessage(String mode, String mode2, String mode3);

    void onDisconnected(String roomName, String mode);

    void onVisibilityChanged(boolean value);

    void onJoinPlanet(boolean value);

    /**
     * The return value tells the caller whether the selection was taken; unlike the others, this
     * callback answers back.
     */
    boolean onMenuItemSelected(int channelId, MenuAddonItem item);

    void onLoginError(String message);

    void onKickedSilently(String message);

    void onDisconnectedSilently(String message);

    void onClientChanged();

    void onNetworkError(String message);

    void onServerError(String message);
}
