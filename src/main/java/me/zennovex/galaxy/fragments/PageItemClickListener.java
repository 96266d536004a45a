/*
 * Handles a tap on a chat row. It first hides the soft keyboard and clears focus from the input
 * field. Types 0, 1 and 6 act only when the text is non-empty, status is not 1 and userId is
 * nonzero. If flag bit 16 is set they select the user with false; otherwise they set a reply
 * target from the text. Type 2 sets a reply target from altText. Other types do nothing.
 */
package me.zennovex.galaxy.fragments;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;

import app.config.ChatMessage;

final class PageItemClickListener implements AdapterView.OnItemClickListener {
    final ChatFragment owner;

    PageItemClickListener(ChatFragment frag) {
        this.owner = frag;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        Activity activity = this.owner.getActivity();
        View focusView = activity.getCurrentFocus();
        // getCurrentFocus is null when no view has focus, and then there is no window token to
        // hide the keyboard from.
        if (focusView != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
        }
        this.owner.inputField.clearFocus();

        ChatMessage message = this.owner.chatAdapter.getItem(position);
        switch (message.type) {
            case 0:
            case 1:
            case 6:
                String text = message.text;
                if (text != null && text.length() != 0)
                    if (message.status != 1 && message.userId != 0)
                        if ((message.flags & 16) != 0) {
                            this.owner.chatHost.selectUser(message.userId, false);
                            break;
                        } else {
                            this.owner.setReplyTarget(message.userId, text);
                            break;
                        }
                // Reached when any text, status or user check fails, so the tap has no further
                // effect.
                break;
            case 2:
                this.owner.setReplyTarget(message.userId,
                        message.altText);
                break;
        }
    }
}
