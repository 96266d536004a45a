/*
 * Callback that receives the ChatMessage of a clicked item, as MenuClickListener forwards it.
 */
package app.chat;

import app.config.ChatMessage;

public interface ItemClickListener {
    void onItemClick(ChatMessage item);
}
