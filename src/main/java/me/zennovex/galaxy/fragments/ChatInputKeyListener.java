/*
 * Handles key presses in the chat input: on Enter key-down it passes the typed text to the owning
 * ChatFragment, clears the field while setting flags on the fragment's text watcher, then either
 * puts the reply prefix back or calls replyTo. Every other key and every non-down event is left to
 * default handling.
 */
package me.zennovex.galaxy.fragments;

import android.text.method.TextKeyListener;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

final class ChatInputKeyListener implements View.OnKeyListener {
	final ChatFragment owner;

	ChatInputKeyListener(ChatFragment owner) {
		this.owner = owner;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		EditText edit = (EditText) v;

		// Enter produces both a down and an up event, so only ACTION_DOWN is acted on and the text
		// is sent once.
		if (event.getAction() != KeyEvent.ACTION_DOWN) {
			return false;
		}

		switch (keyCode) {
			case KeyEvent.KEYCODE_ENTER:
				String text = edit.getText().toString();
				owner.onTextEntered(text);
				// The watcher's suppressNext flag is raised around the clear and lastChangeTime is
				// reset to 0, so the watcher sees the cleared field in that state.
				owner.textWatcher.suppressNext = true;
				TextKeyListener.clear(edit.getText());
				owner.textWatcher.suppressNext = true;
				owner.textWatcher.lastChangeTime = 0;

				// The prefix is trimmed before matching, so a prefix "to X: " matches the text "to
				// X: hi"; the full prefix is then restored with the cursor at its end so the next
				// message continues the reply.
				if (owner.replyPrefix != null && text.startsWith(owner.replyPrefix.trim())) {
					edit.setText(owner.replyPrefix);
					edit.setSelection(edit.getText().length());
				} else {
					owner.replyTo();
				}

				// Returning true consumes Enter, so the EditText does not also insert a line
				// break.
				return true;
		}

		return false;
	}
}
