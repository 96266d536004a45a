package ui.planet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import app.chat.SmileyAdapter;
import app.chat.SmileyListener;
import app.webview.StringCallback;
import me.zennovex.galachat.R;

/**
 * Shows a grid of smileys and passes the key of each picked smiley to the listener set through
 * setListener.
 */
public class SmileDialogFragment extends androidx.fragment.app.v implements SmileyListener {

	private View root;
	private StringCallback listener;
	

	@Override
	public final void P(Bundle savedInstanceState) {
		super.P(savedInstanceState);

		Bundle arguments = o();
		if (arguments != null) {
			// The flag is read but not applied
			arguments.getBoolean("isDismisable", true);
		}
	}


	@Override
	public final View R(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.fr_emoticons, null);

		GridView emoticonsView = (GridView) root.findViewById(R.id.emoticons_grid);
		// The adapter reports picks back to this fragment through onSmileyPicked.
		emoticonsView.setAdapter(new SmileyAdapter(n(), this));

		TextView cancel = (TextView) root.findViewById(R.id.menu_cancel);
		cancel.setOnClickListener(new CloseClickListener(this));

		return root;
	}	


	public final void setListener(StringCallback listener) {
		this.listener = listener;
	}


	@Override
	public final void onSmileyPicked(String key) {
		// The field is read once so the null check and the call use the same listener; with no
		// listener, picks are dropped.
		StringCallback listener = this.listener;
		if (listener != null) {
			listener.onValue(key);
		}
	}
}
