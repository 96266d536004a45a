/*
 * Grid adapter for the smiley keyboard. Each cell shows the icon at its position from
 * R.array.smilies_keyboard, and a tap passes the matching entry of R.array.smilies_text_keyboard
 * to the SmileyListener given at construction.
 */
package app.chat;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import me.zennovex.galachat.R;

public final class SmileyAdapter extends BaseAdapter {

	TypedArray icons;
	String[] texts;
	Context context;
	SmileyListener listener;

	public SmileyAdapter(final Context con, final SmileyListener listener) {
		context = con;
		icons = con.getResources().obtainTypedArray(R.array.smilies_keyboard);
		texts = con.getResources().getStringArray(R.array.smilies_text_keyboard);
		this.listener = listener;
	}

	public final int getCount() {
		// The text array sets the cell count, so the icon array must be at least as long.
		return texts.length;
	}

	public final Object getItem(final int position) {
		// Returns a label built from the position, not the smiley text.
		return "smile_" + position;
	}

	public final long getItemId(final int position) {
		return position;
	}

	public final View getView(final int position, View view, final ViewGroup viewgroup) {
		if (view == null) {
			final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.emoticons_item, null);
		}
		((ImageView) view.findViewById(R.id.smile_item)).setImageDrawable(icons.getDrawable(position));
		// A fresh listener is bound on every call so recycled cells report their current position.
		view.findViewById(R.id.item_click).setOnClickListener(new SmileyClickListener(this, position));
		return view;
	}
}
