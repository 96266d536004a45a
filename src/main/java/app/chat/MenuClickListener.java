/*
 * Click handler that reads the ChatMessage stored as the clicked view's tag and passes it to the
 * owning MessageAdapter's listener, if one is set.
 */
package app.chat;

import android.view.View;

import app.config.ChatMessage;

final class MenuClickListener implements View.OnClickListener {
    final MessageAdapter owner;

    MenuClickListener (MessageAdapter owner) {
        this.owner = owner;
    }

    public void onClick(View view) {
        // The view's tag must be a ChatMessage or null; a null tag is passed on as a null item.
        ChatMessage item = (ChatMessage)view.getTag();
        if(owner.listener!=null) owner.listener.onItemClick(item);
    }
}
