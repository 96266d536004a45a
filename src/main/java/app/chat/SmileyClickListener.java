/*
 * Delivers a smiley-cell tap to the adapter's SmileyListener with the text at the captured
 * position.
 */
package app.chat;

import android.view.View;

final class SmileyClickListener implements View.OnClickListener {

	final SmileyAdapter adapter;

	final int position;

	SmileyClickListener(final SmileyAdapter adapter, final int position) {
		this.adapter = adapter;
		this.position = position;
	}

	public final void onClick(final View v) {
		adapter.listener.onSmileyPicked(adapter.texts[position]);
	}

}
