/*
 * Passes the long-pressed message and its position to chatHost.onMessageLongClick. Returning true
 * consumes the event, so no ordinary click follows.
 */
package me.zennovex.galaxy.fragments;

import android.view.View;
import android.widget.AdapterView;

final class PageItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final ChatFragment owner;

    PageItemLongClickListener(ChatFragment owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
        owner.chatHost.onMessageLongClick(owner.chatAdapter.getItem(position), position);
        return true;
    }
}
