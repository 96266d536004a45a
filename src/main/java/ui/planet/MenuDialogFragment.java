/*
 * Dialog that shows a list menu built from its arguments. onAttach reads an optional title and a
 * parcelable item list and picks who receives item clicks. onCreateView then inflates the layout,
 * shows the title with smileys rendered, and wires the list and the cancel button. Item clicks go
 * through AddonMenuClickListener and the cancel button through DismissClickListener, and both are
 * given this fragment.
 */
package ui.planet;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import app.chat.MenuAddonAdapter;
import app.chat3.SmileyReplacer;
import app.menu.MenuItemListener;
import me.zennovex.galachat.R;

import java.util.ArrayList;

public class MenuDialogFragment extends DialogFragment {

	MenuItemListener menuListener;
	private MenuAddonAdapter adapter;

	private String titleText;
	private Activity activity;
	private TextView titleView;

	@Override
	public final void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		Bundle bundle = getArguments();
		// The title is read only when the boolean "title" is true. Otherwise titleText stays null
		// and onCreateView hides the header.
		if (bundle != null && bundle.getBoolean("title")) {
			titleText = bundle.getString("titleText");
		}
		if (adapter == null) {
			// The adapter is built once per instance. This line uses bundle without the null check
			// above, so the arguments must carry an "adapter" list.
			ArrayList list = bundle.getParcelableArrayList("adapter");
			adapter = new MenuAddonAdapter(activity, list);
		}


		// The target fragment receives menu clicks; without one, the host activity does
		if (menuListener == null) {
			Fragment target = getParentFragment();
			if (target == null) {
				if (activity instanceof MenuItemListener) {
					menuListener = (MenuItemListener) activity;
				}
			} else {
				// A parent fragment must implement MenuItemListener, or this cast throws
				// ClassCastException. An activity that does not implement it simply leaves
				// menuListener null.
				menuListener = (MenuItemListener) target;
			} 
		}
	}


	@Override
	public final void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setStyle(STYLE_NORMAL, me.zennovex.galachat.R.style.GalaxyDialogMat);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fr_simple_menu, null);
		LinearLayout titleLayout = (LinearLayout) rootView.findViewById(R.id.menu_title);

		// The header is shown only for a non-empty title; null and "" both hide it.
		if (!(titleText == null || titleText.isEmpty())) {
			titleLayout.setVisibility(View.VISIBLE);
			titleView = (TextView) rootView.findViewById(R.id.menu_title_text);
			titleView.setVisibility(View.VISIBLE);

			SpannableString text = new SpannableString(titleText);
			// The size passed is 1.25 times the title text size, so 16 px text passes 20.
			SmileyReplacer.replaceSmileys(text, activity, 1.25F * titleView.getTextSize());
			titleView.setText(text);
		} else {
			titleLayout.setVisibility(View.GONE);
		}

		ListView listView = (ListView) rootView.findViewById(R.id.menulist);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AddonMenuClickListener(this));

		TextView cancel = (TextView) rootView.findViewById(R.id.menu_cancel);
		cancel.setOnClickListener(new DismissClickListener(this));

		return rootView;
	}


	@Override
	public final void onPause() {
		super.onPause();
	}

	
	@Override
	public final void onResume() {
		super.onResume();
	}

	@Override
	public final void onDismiss(DialogInterface dialogInterface) {
		super.onDismiss(dialogInterface);
	}
}
