/*
 * Watches a chat fragment's input field and sends the reply user a typing notice, limited by time
 * and skipped for changes the app makes itself.
 */
package me.zennovex.galaxy.fragments;

import android.text.Editable;
import android.text.TextWatcher;

final class SearchTextWatcher implements TextWatcher {
    private OwnerRef owner;
    public boolean suppressNext;
    public long lastChangeTime;

    public SearchTextWatcher(OwnerRef refs) {
        this.owner = refs;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
    }

    @Override
    public final void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence text, int start, int before, int count) {
        // notify at most once every 5 seconds, skipping changes made by the app itself
        if (this.suppressNext || this.lastChangeTime + 5000L >= System.currentTimeMillis()) {
            this.suppressNext = false;
        } else {
            ChatFragment f = this.owner.parent;
            f.chatHost.notifyTyping(f.replyUserId);
            this.lastChangeTime = System.currentTimeMillis();
        }
    }
}
