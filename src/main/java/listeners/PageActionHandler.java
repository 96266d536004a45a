package listeners;

import app.config.ChatMessage;
import me.zennovex.galaxy.fragments.ChatFragment;

/**
 * What the action line and the chat panel ask of the planet screen (also named
 * events.PageActionHandler).
 */
public interface PageActionHandler {
    void onInfoClick();

    void onHomeLeftClick();

    void dispatch();

    void hide();

    void show();

    void startProfile();

    void onActionClick();

    /**
     * reply true starts a reply to userId; with false, AcGalaxyPlanet does nothing.
     */
    void selectUser(int userId, boolean reply);

    void onMessageLongClick(ChatMessage message, int position);

    void onChatTouched();

    void notifyTyping(int userId);

    void closeChat();

    void onInputClicked(ChatFragment chat);

    /**
     * AcGalaxyPlanet sends only non-blank text to the server, and replyUserId is not passed on.
     */
    void onInputChanged(int replyUserId, String text);

    void attachChat(ChatFragment chat);
}
