/*
 * On a message click, selects its author through chatHost if userId is positive, passing true only
 * when flag bit 16 is clear.
 */
package me.zennovex.galaxy.fragments;

import app.chat.ItemClickListener;
import app.config.ChatMessage;

final class ListItemSelectionListener implements ItemClickListener {
    final ChatFragment owner;

    ListItemSelectionListener(ChatFragment frag) {
        this.owner = frag;
    }

    @Override
    public final void onItemClick(ChatMessage msg) {
        if (msg.userId > 0)
            this.owner.chatHost.selectUser(msg.userId, (msg.flags & 16) == 0);
    }
}
