/*
 * Dialog that shows a grid of emoticons. SmileyAdapter reports a pick through onSmileyPicked,
 * which forwards the key to the StringCallback given to setListener. The cancel button dismisses
 * the dialog through CloseClickListener.
 */
package ui.planet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.chat.SmileyAdapter;
import app.chat.SmileyListener;
import app.webview.StringCallback;
import me.zennovex.galachat.R;

public class SmileDialogFragment extends DialogFragment implements SmileyListener {

	private View root;
	private StringCallback listener;
	

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle arguments = getArguments();
		if (arguments != null) {
			// The dialog stays cancelable unless the arguments set "isDismisable" to false. With
			// no arguments, the default setting is kept.
			setCancelable(arguments.getBoolean("isDismisable", true));
		}
	}


	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.fr_emoticons, null);

		GridView emoticonsView = (GridView) root.findViewById(R.id.emoticons_grid);
		emoticonsView.setAdapter(new SmileyAdapter(getActivity(), this));

		TextView cancel = (TextView) root.findViewById(R.id.menu_cancel);
		cancel.setOnClickListener(new CloseClickListener(this));

		return root;
	}	


	public final void setListener(StringCallback listener) {
		this.listener = listener;
	}


	@Override
	public final void onSmileyPicked(String key) {
		// Copying the field to a local means the null check and the call use the same reference.
		// Picks made before setListener is called are dropped.
		StringCallback listener = this.listener;
		if (listener != null) {
			listener.onValue(key);
		}
	}
}
