/*
 * Drives the navigation drawer's profile header: it shows a cached balance and avatar, polls the
 * server for a fresh balance, and picks a profile background by balance tier. Polling runs through
 * a Handler. loadBalance shows the cache, sends a request through the application's NetworkClient
 * and posts the poll message again after two minutes, and handleMessage turns that message back
 * into loadBalance. A successful numeric response is written to the shared cache, and
 * BalanceRefreshTask then redraws from that cache on the UI thread. onAttach must run first,
 * because it creates the handler, the menu adapter and the density value that the other methods
 * use.
 */
package me.zennovex.galaxy.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.yandex.metrica.Revenue;
import com.yandex.metrica.YandexMetrica;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;

import app.chat.NavCallback;
import app.chat.NavMenuAdapter;
import okhttp3.Response;
import okhttp3.Request;

import app.menu.MenuItemListener;
import listeners.PlanetListener;
import me.zennovex.galachat.R;
import me.zennovex.galaxy.GalaxyApplication;
import me.zennovex.galaxy.activities.AcGalaxyPlanet;
import app.network.NetworkClient;
import app.network.ResponseCallback;
import app.network.ResultListener;
import okhttp3.Call;
import app.chat3.SmileyReplacer;
import com.facebook.appevents.AppEventsLogger;
import util.StringUtils;

public class BalanceFragment extends androidx.fragment.app.Fragment implements ResponseCallback, Handler.Callback {

    PlanetListener balanceListener;
    
	private TextView balanceView;
	private TextView nickView;
	private View rootView;
	NavMenuAdapter menuAdapter;
	private NavCallback menuListener;
	MenuItemListener callbacks;

	/**
	 * Obtained from the application in onActivityCreated; while it is null, loadBalance still
	 * shows the cache and reschedules but sends nothing.
	 */
	private NetworkClient balanceLoader;
    /**
     * Non-null marks a balance request as in flight: loadBalance then skips sending, and
     * onResponse acts only while it is set; onPause cancels and clears it.
     */
    Call balanceCall;
	private AcGalaxyPlanet planet;
	private ImageView avatarView;
	private TypedArray smilies;
	private Context context;
	private Handler handler;
	
	private String nick;

	/**
	 * An emotion title requested before attach, kept until onAttach can render it; a later request
	 * overwrites an earlier one.
	 */
	private String pendingTitle;
	private int pendingEmotion;
	
	/**
	 * Holds raw densityDpi, not a scale factor; dividing by 160 gives the scale, so 480 dpi gives
	 * 3.0.
	 */
	private float density;
	
	/**
	 * Index into profileBackgrounds, from 0 to 13, set by updateProfileBackground and reapplied
	 * when a new adapter is supplied.
	 */
	private int profileIndex;
	
	private boolean isLoaded = false;
	
	private boolean payerRecorded = false;
	
	/**
	 * Fourteen backgrounds, one more than balanceSteps, so tier 0 covers balances below the first
	 * step.
	 */
	private static final int[] profileBackgrounds = new int[] {
		 R.drawable.nav_item_profile_bg0,  R.drawable.nav_item_profile_bg1,
		 R.drawable.nav_item_profile_bg2,  R.drawable.nav_item_profile_bg3,
		 R.drawable.nav_item_profile_bg4,  R.drawable.nav_item_profile_bg5,
		 R.drawable.nav_item_profile_bg6,  R.drawable.nav_item_profile_bg7,
		 R.drawable.nav_item_profile_bg8,  R.drawable.nav_item_profile_bg9,
		R.drawable.nav_item_profile_bg10, R.drawable.nav_item_profile_bg11,
		R.drawable.nav_item_profile_bg12, R.drawable.nav_item_profile_bg13
	};
	
	/**
	 * Ascending thresholds; updateProfileBackground relies on this order to stop at the first step
	 * above the balance.
	 */
	private static final int[] balanceSteps = new int[] {100, 500, 1000, 5000, 10000, 50000, 100000, 500000, 1000000, 5000000, 10000000, 50000000, 100000000};

	ResultListener balanceCallback = new CallbackListener(this);

	// Shows the cached balance, requests a fresh one and schedules the next poll.
	private void loadBalance(){
		// With a request already in flight nothing is shown or sent, but the next poll is still
		// scheduled below.
		if(balanceCall == null) {
			if(planet == null){
				planet = (AcGalaxyPlanet) getActivity();
			}
			// Without an attached activity this returns before rescheduling, so polling stops
			// until something calls loadBalance again.
			Context ctx = planet;
			if (ctx == null)
				return;
			SharedPreferences prefs = ctx.getSharedPreferences(getString(R.string.sp_main_cache), Context.MODE_PRIVATE);
			String str1 = prefs.getString(getString(R.string.sp_main_cache_balance), "0.0");
			String str2 = prefs.getString(getString(R.string.sp_main_cache_userpic), null);
			this.showBalance(str1, str2);
			try {
				Request.Builder builder = new Request.Builder();
				builder.url(planet.prepareUrl("https://chat.example/services/?a=pay_get_balance&ajax=1"));
				final Request request = builder.build();
				if(this.balanceLoader != null)
					this.balanceLoader.sendRequest(request, this, this.balanceCallback);
			} catch (NullPointerException e) {
				// On this path the poll message is posted at once instead of after the delay, and
				// the delayed post below is skipped.
				handler.sendMessage(handler.obtainMessage(60065007));
				balanceCall = null;
				return;
			}
		}
		// 120000 ms is two minutes until handleMessage calls loadBalance again; stopBalancePolling
		// removes this message.
		handler.sendMessageDelayed(handler.obtainMessage(60065007), 120000L);
	}


	@Override
    public final void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);

        Activity activity = getActivity();
        if (activity != null) {
            balanceLoader = ((GalaxyApplication) activity.getApplication()).getDataManager();
        }
    }

	@Override
	public final void onAttach(Context context) {
		super.onAttach(context);
		
		this.context = context;
		smilies = context.getResources().obtainTypedArray(R.array.smilies);
		
		DisplayMetrics displaymetrics = new DisplayMetrics();
		WindowManager windowmanager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		windowmanager.getDefaultDisplay().getMetrics(displaymetrics);
		density = (float) displaymetrics.densityDpi;
		
		Bundle bundle = getArguments();
		// The host must be an AcGalaxyPlanet, or this cast throws.
		planet = (AcGalaxyPlanet) context;
        // The adapter is built from the "adapter" and "user" arguments only if setMenuAdapter did
        // not supply one; its icon starts from the current tier.
        if (menuAdapter == null) {
            ArrayList navList = bundle.getParcelableArrayList("adapter");
        	String user = bundle.getString("user");
            int z = bundle.getInt("userId");
            menuAdapter = new NavMenuAdapter(context, navList, user);
            menuAdapter.setProfileIcon(profileBackgrounds[profileIndex]);
        }
		// context is set above, so this call renders the stored title instead of storing it again.
		if(pendingTitle != null){
			showEmotionTitle(pendingEmotion, pendingTitle);
			pendingEmotion = 0;
			pendingTitle = null;
		}
        isLoaded = planet.isLoaded;
        
		if (callbacks == null) {
			try {
				callbacks = (MenuItemListener) context;
			} catch (ClassCastException e) {
				callbacks = null;
			}
		}
		
		// Created here, so loadBalance, stopBalancePolling and onDetach depend on attach having
		// run.
		handler = new Handler(this);
		
		SharedPreferences prefs = context.getSharedPreferences("me.zennovex.galaxy.adjust_specific", Context.MODE_PRIVATE);
		// Reporting stays possible only when "ppewd9" is present and "gw77hf" is absent;
		// showBalance checks the same pair again before reporting.
		payerRecorded = !prefs.contains("ppewd9") || prefs.contains("gw77hf");
	}
	public NavMenuAdapter getMenuAdapter() {
		// Once the view exists, the list's own adapter is returned, which can differ from the
		// field if setMenuAdapter ran after onCreateView.
		if(rootView != null){
			return (NavMenuAdapter) ((RecyclerView)rootView.findViewById(R.id.menulist)).getAdapter();
		}
		return menuAdapter;
	}
	@Override
	public final View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle) {
		rootView = layoutinflater.inflate(R.layout.nav_rec_menu, null);
		
		View profileView = rootView.findViewById(R.id.nav_profile);
		if(profileView != null){
			profileView.setOnClickListener(new TabClickListener(2, this));
		}
		nickView = (TextView) rootView.findViewById(R.id.nav_item_profile_nick);
		if(nickView != null && nick != null){
			nickView.setText(nick);
		}
		avatarView = (ImageView) rootView.findViewById(R.id.nav_item_profile_avatar);
		balanceView = (TextView) rootView.findViewById(R.id.nav_item_profile_balance);
		LinearLayout balancePanel = ((LinearLayout) rootView.findViewById(R.id.nav_item_profile_balance_panel));
		if(balancePanel != null){
			balancePanel.setOnClickListener(new DialogClickListener2(3, this));
		}
		ImageView settingsView = ((ImageView) rootView.findViewById(R.id.nav_item_profile_settings));
		if(settingsView != null){
			settingsView.setOnClickListener(new DialogButtonClickListener(1, this));
		}
		RecyclerView listView = (RecyclerView) rootView.findViewById(R.id.menulist);
		listView.setHasFixedSize(true);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		listView.setLayoutManager(layoutManager);
		listView.setNestedScrollingEnabled(true);
		listView.setAdapter(menuAdapter);
		// A listener set earlier through setMenuListener takes precedence; otherwise
		// BalanceNavCallback handles menu taps.
		if(menuListener != null)
			menuAdapter.setListener(menuListener);
		else
			menuAdapter.setListener(new BalanceNavCallback(this));
		return rootView;
	}
	
	/** The drawer opened: the balance is fetched now and then polled. */
	public void onDrawerOpened() {
		refreshBalance();
	}

	/** The drawer closed: polling stops. */
	public void onDrawerClosed() {
		stopBalancePolling();
	}

	/**
	 * Removes every pending handler message, not only the poll, and collapses the adapter; the
	 * handler must already exist.
	 */
	public void stopBalancePolling(){
		menuAdapter.setExpanded(false);
		handler.removeCallbacksAndMessages(null);
	}

	public void refreshBalance(){
		loadBalance();
	}
	
    public void setMenuAdapter(NavMenuAdapter menuadapter) {
        menuAdapter = menuadapter; 
		menuAdapter.setProfileIcon(profileBackgrounds[profileIndex]);
    }
	@Override
	public void onDetach(){
		handler.removeCallbacksAndMessages(null);
		super.onDetach();
	}
	
	public void setMenuListener(NavCallback listener){
		menuListener = listener;
		if(menuAdapter != null)
			menuAdapter.setListener(listener);
	}
	
    public void setPlanetListener(PlanetListener m) {
        balanceListener = m;
    }
	public void updateProfileBackground(int balance){
		// Finds the last step not above the balance, then shifts by one. For 750, 100 and 500 pass
		// and 1000 stops the loop, so index 1 becomes 2. Under 100 gives 0, and 100000000 or more
		// gives 13.
		int index = -1;
		for(int i=0; i<balanceSteps.length; i++){
			if(balance >= balanceSteps[i]){
				index = i;
			}
			else{
				break;
			}
		}
		index ++;
		profileIndex = index;
		if(menuAdapter != null){
			menuAdapter.setProfileIcon(profileBackgrounds[index]);
		}
	}
	@Override
	public void onPause(){
		if(handler != null){
			stopBalancePolling();
		}
		if(balanceCall != null){
			balanceCall.cancel();
			balanceCall = null;
		}
		super.onPause();
	}
	
	public void reloadBalanceFromCache(){
		if(getActivity() == null) return;
		SharedPreferences prefs = planet.getSharedPreferences(getString(R.string.sp_main_cache), Context.MODE_PRIVATE);
		String str = prefs.getString(getString(R.string.sp_main_cache_balance), "0.0");
		String str2 = prefs.getString(getString(R.string.sp_main_cache_userpic), null);
		showBalance(str, str2);
	}
	@Override
	public void onResume(){
		super.onResume();
		// An unparseable theme value keeps mode 0; only mode 0 gives white, and any other number
		// gives the dark colour.
		final SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(getActivity().getBaseContext());
		String newTheme = sPref.getString("pref_key_theme", "0");
		int mode = 0;
		try{
			mode = Integer.parseInt(newTheme);
		}
		catch (NumberFormatException e){

		}
		rootView.setBackgroundColor(context.getResources().getColor(mode == 0 ? android.R.color.white : R.color.nav_background_dark));
		if(!isLoaded){
			loadBalance();
		}
	}
	public void showBalance(String balance, String userpic){
		// An unparseable balance counts as 0, the lowest tier; the int cast truncates, so "499.9"
		// becomes 499, tier 1.
		float balanceValue = 0;
		try{ 
			balanceValue = Float.parseFloat(balance);
		}
		catch(NumberFormatException e){}
		updateProfileBackground((int) balanceValue);
		if(context != null){
			// Reports the first payment once.
			if(!payerRecorded && balanceValue >= 0.5f){
				SharedPreferences prefs = context.getSharedPreferences("me.zennovex.galaxy.adjust_specific", Context.MODE_PRIVATE);
				// The flag is committed synchronously before any event is sent, so a later call
				// finds "gw77hf" and skips. Both the purchase and the revenue amount to 1 USD, the
				// revenue given as 1000000 micros.
				if(prefs.contains("ppewd9") && !prefs.contains("gw77hf")){
					SharedPreferences.Editor editor = prefs.edit();
					editor.putBoolean("gw77hf", true);
					editor.commit();
					payerRecorded = true;
					{
						AppEventsLogger tracker = AppEventsLogger.newLogger(context);
						tracker.logPurchase( 
								BigDecimal.ONE,
								Currency.getInstance("USD")
								);
						YandexMetrica.reportRevenue(Revenue.newBuilderWithMicros(1000000L, Currency.getInstance("USD")).build());
						HashMap payersExtra = new HashMap();
						payersExtra.put("user_id", planet.userId);
						YandexMetrica.reportEvent("payers", payersExtra);
					}
				}
			}
		}
		// With both header views present, the text and avatar go there, and an
		// IllegalArgumentException from the image load is ignored; otherwise the adapter's profile
		// row gets the values.
		if(balanceView != null && avatarView != null){
			balanceView.setText(balance);
			try{
				com.bumptech.glide.Glide.with(this).load(userpic).into(avatarView);
			}
			catch(IllegalArgumentException e){
			}
		}
		else{
			menuAdapter.setProfileInfo(balance, userpic);
		}
	}
	public void showEmotionTitle(int emotionId, String title){
		if(context == null){
			pendingEmotion = emotionId;
			pendingTitle = title;
		}
		else if(emotionId > 0){
			SpannableString menuTitles = new SpannableString(StringUtils.concat("+ ", title));
			
			SmileyReplacer.replaceSmileys(menuTitles, context, density / 160.0f * 16.0f);
			
			// Emotion ids are offset by 1000, so id 1003 selects the fourth smiley.
			Drawable drawable = smilies.getDrawable(emotionId - 1000);
			// 16 dp in pixels: at 480 dpi, 480 / 160 * 16 = 48 px, the same size used for smileys
			// in the title above.
			int fontSize = (int) (density / 160.0f * 16.0f);
			drawable.setBounds(0, 0, fontSize, fontSize);
			menuTitles.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			menuAdapter.setProfileStatus(menuTitles);
		}
		else{
			// Zero or negative ids show a fixed string instead of an image.
			SpannableString menuTitles = new SpannableString(context.getString(R.string.CLIENT_TEXT_441));
			menuAdapter.setProfileStatus(menuTitles);
		}
	}
	public void setNick(String nick){
		// Stored so onCreateView can apply the nick if the view does not exist yet; menuAdapter
		// must already be set.
		this.nick = nick;
		menuAdapter.setProfileName(nick);
		if(nickView != null){
			nickView.setText(nick);
		}
	}

	@Override
	public void onFailure(IOException e) {
	}

	@Override
	public void onResponse(Response response) throws IOException
	{
		// Only a successful reply while a request is still marked in flight is used; anything else
		// is dropped.
		if((balanceCall != null) && (response != null) && response.isSuccessful())
		{
			balanceCall = null;
			String resp = response.body().string();
			try{
				// The body is only checked for being numeric; a non-numeric body is logged and not
				// cached.
				Double.parseDouble(resp);
			}
			catch (NumberFormatException e){
				e.printStackTrace();
				return;
			}
			if(getActivity() == null)
				return;
			SharedPreferences prefs = planet.getSharedPreferences(getString(R.string.sp_main_cache), Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(getString(R.string.sp_main_cache_balance), resp);
			editor.commit();
			// commit has already written synchronously, and the redraw is posted to the UI thread
			// because this callback runs outside it.
			getActivity().runOnUiThread(new BalanceRefreshTask(this));
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == 60065007)
			loadBalance();
		return false;
	}
}
