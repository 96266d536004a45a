/*
 * Controls the planet screen's action bar. The host activity must implement both PageActionHandler
 * and PlanetListener, because the constructor casts it to each. The constructor reuses the "chat"
 * and "planet" fragments found by tag, or creates and commits both. It then attaches click
 * listeners to the bar views and applies theme colours. As the planet fragment's PlanetListener,
 * the panel forwards most callbacks unchanged to the activity; setPlanetInfo also fills the
 * nick/clan plate and refreshes the enable and disable elements. applyPreferences reads the planet
 * size and theme and registers a global layout listener, which detach removes.
 */
package me.zennovex.galaxy.fragments;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.preference.PreferenceManager;
import android.util.Pair;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import listeners.PageActionHandler;
import events.PlanetData;
import events.PlanetListener;
import ui.planet.PlanetFragment;
import holders.ParentHolder;

import me.zennovex.galachat.R;
import me.zennovex.galaxy.activities.AcGalaxyPlanet;

public final class PlanetActionPanel implements PlanetListener {
	/**
	 * activity and host are always the same object, assigned together in the constructor.
	 */
	private AppCompatActivity activity;
	private AppCompatActivity host;

	View rootView;
	private CoordinatorLayout planetParent;
	PlanetFragment planetFragment;

	private ChatFragment chatFragment;
	PageActionHandler callbacks;
	private PlanetListener listener;
	private ViewSwitcher midLine;
	private TextView nickText;
	private TextView clanText;

	private View infoPanel;
	private View homeRight;
	private View homeLeft;
	private View leftElement;
	private View rightElement;
	private ImageView flyButton;
	private ParentHolder holder;

	/**
	 * Value 0 selects the light colours; any other parsed value selects the dark ones.
	 */
	private int theme = 0;

	public PlanetActionPanel(AppCompatActivity host, View rootView, ParentHolder holder) {
		activity = host;
		this.host = host;
		// Field initializers run before the constructor body, so this dimension replaces the 100
		// given where barHeight is declared.
		barHeight = host.getResources().getDimensionPixelSize(R.dimen.dirtyhack);
		// These casts throw ClassCastException if the host lacks either interface.
		this.callbacks = (PageActionHandler) host;
		this.listener = (PlanetListener) host;

		this.rootView = rootView;
		this.holder = holder;

		FragmentManager fm = host.getSupportFragmentManager();
		chatFragment = (ChatFragment) fm.findFragmentByTag("chat");
		planetFragment = (PlanetFragment) fm.findFragmentByTag("planet");

		if (planetFragment != null) {
			planetFragment.setListener(this);
		}

		planetParent = rootView.findViewById(R.id.panel_planet_parent);

		FrameLayout chatContainer = rootView.findViewById(R.id.panel_chat);

		// Fragments are reused only if both are found. Otherwise new ones replace whatever
		// occupies both containers, which also drops a lone fragment found by tag.
		if (chatFragment != null && planetFragment != null) {
			chatFragment.setChatHost(callbacks);
			planetFragment.setListener(this);
		} else {
			FragmentTransaction transaction = fm.beginTransaction();

			chatFragment = new ChatFragment();
			chatFragment.setChatHost(callbacks);
			transaction.replace(R.id.panel_chat, chatFragment, "chat");

			planetFragment = new PlanetFragment();
			planetFragment.setListener(this);
			transaction.replace(R.id.panel_planet, planetFragment, "planet");

			// commit is asynchronous, so the new fragments attach only after the constructor has
			// returned.
			transaction.commit();
		}

		midLine = rootView.findViewById(R.id.mid_line);
		// With measureAllChildren off, the switcher measures only its visible child, so its height
		// follows whichever bar is shown.
		midLine.setMeasureAllChildren(false);
		// theme is still its initial 0 here, so the light colour applies until applyPreferences
		// reads the theme preference.
		midLine.setBackgroundColor(host.getResources().getColor(theme == 0
				? R.color.action_panel : R.color.action_panel_dark)
		);
		rootView.findViewById(R.id.action_move).setOnClickListener(new ActionClickListener2(0, this));
		rootView.findViewById(R.id.action_move_cancel).setOnClickListener(new DialogClickListener(0, this));

		flyButton = rootView.findViewById(R.id.action_fly);
		flyButton.setOnClickListener(new ActionClickListener(1, this));

		((ImageView) rootView.findViewById(R.id.action_action)).setOnClickListener(new DispatchClickListener(0, this));

		infoPanel = rootView.findViewById(R.id.action_info);
		infoPanel.setOnClickListener(new InfoClickListener(this));

		nickText = rootView.findViewById(R.id.action_info_nick);
		clanText = rootView.findViewById(R.id.action_info_clan);
		homeRight = rootView.findViewById(R.id.action_home_right);
		homeRight.setOnClickListener(new PanelClickListener(1, this));
		homeLeft = rootView.findViewById(R.id.action_home_left);
		homeLeft.setOnClickListener(new HomeLeftClickListener(0, this));

		leftElement = rootView.findViewById(R.id.action_left_element);
		leftElement.setOnClickListener(new PlanetOnClickListener(this, holder));
		rightElement = rootView.findViewById(R.id.action_right_element);
		rightElement.setOnClickListener(new PlanetOffClickListener(this, holder));

		updateTheme();
	}

	/**
	 * Fades the switcher back to child 0, the primary bar; showInfo is the counterpart that shows
	 * child 1.
	 */
	static void showPrimaryBar(PlanetActionPanel panel) {
		ViewSwitcher vs = panel.rootView.findViewById(R.id.mid_line);
		vs.setInAnimation(panel.activity, R.anim.go_fade_in);
		vs.setOutAnimation(panel.activity, R.anim.go_fade_out);
		vs.setDisplayedChild(0);
	}

	@Override
	public void onPlanetSelected(PlanetData model) {
		listener.onPlanetSelected(model);
	}

	@Override
	public void onPlanetMoved(int x, int y) {
		listener.onPlanetMoved(x, y);
	}

	/**
	 * The chat is cleared only when it closes, while the planet fragment is reset on every change.
	 */
	public void onChatVisibilityChanged(boolean open) {
		if (chatFragment != null && !open) {
			chatFragment.clearChat();
		}

		if (planetFragment != null) {
			planetFragment.reset();
		}
	}

	@Override
	public void onPlanetHidden() {
		listener.onPlanetHidden();
	}

	/**
	 * Removes the layout listener registered by applyPreferences; the activity is notified only if
	 * it is an AcGalaxyPlanet.
	 */
	public void detach() {
		rootView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
		if (activity instanceof AcGalaxyPlanet) {
			((AcGalaxyPlanet) activity).onActionPanelDetached();
		}
	}

	public void applyPreferences() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity.getBaseContext());
		// A missing preference yields "25", while an unparsable value leaves percent at 30.
		String pref = prefs.getString("pref_key_planet_size", "25");
		int percent = 30;

		try {
			percent = Integer.parseInt(pref);
		} catch (NumberFormatException ex) { //ignore
		}

		// the planet size preference is a percentage
		ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) planetParent.getLayoutParams();
		// For example, "25" gives 0.25, so the planet parent takes a quarter of its constraint
		// height.
		params.matchConstraintPercentHeight = (float) percent / 100;
		planetParent.setLayoutParams(params);

		rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

		// A non-numeric theme value falls back to 0, the light theme.
		String t = prefs.getString("pref_key_theme", "0");
		try {
			theme = Integer.parseInt(t);
		} catch (NumberFormatException e) {
			theme = 0;
		}

		updateTheme();
	}

	public void showInfo() {
		ViewSwitcher vs = rootView.findViewById(R.id.mid_line);
		vs.setInAnimation(activity, R.anim.go_fade_in);
		vs.setOutAnimation(activity, R.anim.go_fade_out);
		vs.setDisplayedChild(1);
	}

	@Override
	public void setPlanetInfo(int x, int y) {
		// Requires the activity to be an AcGalaxyPlanet; first holds the nick and second the clan,
		// and second must be non-null for the check below.
		Pair<String, String> info = ((AcGalaxyPlanet) activity).getOwnerInfo(x, y);
		nickText.setText(info.first);
		clanText.setText(info.second);
		// With no clan (empty or "-") the clan line is removed and the nick grows to 15dip to fill
		// the plate; otherwise the nick uses 14dip.
		if (info.second.isEmpty() || "-".equals(info.second)) {
			clanText.setVisibility(View.GONE);
			nickText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		} else {
			clanText.setVisibility(View.VISIBLE);
			nickText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		}

		listener.setPlanetInfo(x, y);
		updateActionVisibility();
	}

	public void updateActionVisibility() {
		// Ownership is read from the holder's activity, and the planet fragment decides each
		// element; INVISIBLE keeps their layout space so the bar does not shift.
		boolean myPlanet = AcGalaxyPlanet.isOwnPlanet((AcGalaxyPlanet) holder.activity);
		leftElement.setVisibility(planetFragment.tryEnable(myPlanet) ? View.VISIBLE : View.INVISIBLE);
		rightElement.setVisibility(planetFragment.tryDisable(myPlanet) ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * A positive position shows only the left button and a negative one only the right; for
	 * example, 2 shows left and 0 hides both.
	 */
	public void updateHomeButtons(int currentPosition) {
		homeLeft.setVisibility(currentPosition > 0 ? View.VISIBLE : View.INVISIBLE);
		homeRight.setVisibility(currentPosition < 0 ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	public void onPlanetUpdated(int flags) {
		listener.onPlanetUpdated(flags);
	}

	int barHeight = 100;

	/**
	 * SRC_IN replaces each icon's colour with the theme tint while keeping the icon's alpha shape.
	 */
	public void updateTheme() {
		Resources res = host.getResources();
		midLine.setBackgroundColor(res.getColor(theme == 0
				? R.color.action_panel : R.color.action_panel_dark)
		);
		ViewCompat.setElevation(midLine, activity.getResources().getDimension(R.dimen.elevation_app_bar_planet));
		((ImageView) midLine.findViewById(R.id.action_action))
				.setColorFilter(res.getColor(theme == 0
						? R.color.action_icon : R.color.action_icon_dark), PorterDuff.Mode.SRC_IN);

		TextView nickView = (TextView) midLine.findViewById(R.id.action_info_nick);

		((ImageView) midLine.findViewById(R.id.action_left_element))
				.setColorFilter(res.getColor(theme == 0
						? R.color.action_icon : R.color.action_icon_dark), PorterDuff.Mode.SRC_IN);
		((ImageView) midLine.findViewById(R.id.action_right_element))
				.setColorFilter(res.getColor(theme == 0
						? R.color.action_icon : R.color.action_icon_dark), PorterDuff.Mode.SRC_IN);
		((ImageView) midLine.findViewById(R.id.action_fly))
				.setColorFilter(res.getColor(theme == 0
						? R.color.action_icon : R.color.action_icon_dark), PorterDuff.Mode.SRC_IN);
		infoPanel.setBackgroundResource(theme == 0 ? R.drawable.planet_bar_nick_plate : R.drawable.planet_bar_nick_plate_dark);
		nickText.setTextColor(res.getColor(theme == 0 ? R.color.action_nick : R.color.action_nick_dark));
		clanText.setTextColor(res.getColor(theme == 0 ? R.color.action_clan : R.color.action_clan_dark));
	}

	@Override
	public void onCommit(int x) {
		listener.onCommit(x);
	}

	@Override
	public void restoreSelection(int id, int type) {
		listener.restoreSelection(id, type);
	}

	@Override
	public void onListChanged() {
		listener.onListChanged();
	}

	@Override
	public void onItemSelected(int id, int type) {
		listener.onItemSelected(id, type);
	}

	@Override
	public void onItemDoubleTap(int x) {
		listener.onItemDoubleTap(x);
	}

	/**
	 * Exposes the fly button view to callers outside the panel.
	 */
	public View getFlyButton() {
		return flyButton;
	}

	/**
	 * Built during field initialization with this panel, registered in applyPreferences and
	 * unregistered in detach.
	 */
	ViewTreeObserver.OnGlobalLayoutListener layoutListener = new KeyboardVisibilityListener(this);
}
