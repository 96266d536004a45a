/*
 * Decides on launch whether to open AcGalaxyPlanet straight away with the cached account or to
 * show the login screen. onCreate builds a LoginParams from the intent and compares it with the
 * user saved in the sp_main_cache preferences. A match goes to joinPlanet; otherwise the layout is
 * shown and stored accounts are loaded in the background for LoginAccountsCallback.
 * routeAfterStart, given the account count, either forwards to AcGalaxyBrowserStart or wires the
 * login views, and showCharacters fills the account list and requests pictures. joinPlanet and
 * submitRecovery both end this screen by starting AcGalaxyPlanet and passing on the text and url
 * extras received.
 */
package me.zennovex.galaxy.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Iterator;

import me.zennovex.galachat.R;
import me.zennovex.galaxy.GalaxyApplication;
import app.chat3.PlayServicesChecker;
import app.data.AppDatabase;
import app.data.AppUser;
import app.device.DeviceState;
import app.measurement.AppUtils;
import app.network.NetworkClient;
import app.network.ResponseCallback;
import io.reactivex.internal.operators.single.SingleCreate;
import io.reactivex.schedulers.Schedulers;
import okhttp3.FormBody;
import okhttp3.Request;

public class AcGalaxyLogin extends AppCompatActivity {

    View readyButton;

    ViewGroup recoveryPanel;

    View recoveryRecoveryView;

    View newCharacterButton;

    View shadowView;

    View recoveryClickView;

    ImageView recoveryCancelIcon;

    TextView recoveryText;

    /**
     * Built in onCreate from the "id" extra and from whether "afterExit" was absent or false.
     */
    LoginParams loginParams;

    private NetworkClient apiClient;

    private AppDatabase authSource;

    private String url;

    private String fullText;

    /**
     * The listeners are created once per activity and attached by routeAfterStart.
     */
    private final View.OnClickListener readyClickListener = new LoginOrPlanetClickListener(this, 0);

    final View.OnClickListener recoveryClickListener = new RecoveryShowClickListener(this);

    private final View.OnClickListener cancelClickListener = new RecoveryHideClickListener(this);

    private final View.OnKeyListener recoveryKeyListener = new LoginEnterKeyListener(this);

    private final View.OnClickListener forgetClickListener = new LoginHelpClickListener(this);

    LoginUserAdapter characterAdapter;

    /**
     * Receives the response to the picture request that showCharacters sends.
     */
    private ResponseCallback picsCallback = new LoginJsonCallback(this);

    @Override
    protected final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        authSource = new AppDatabase(this);
        // A throwaway WebView is made only to read the default user agent, which is stored in
        // DeviceState; it uses the application context, so it does not hold the activity.
        WebView browser = new WebView(getApplicationContext());
        DeviceState.getInstance()
                .setUserAgent(browser.getSettings().getUserAgentString());
        apiClient = ((GalaxyApplication) getApplication()).getDataManager();

        Intent intent = getIntent();

        fullText = intent.getStringExtra("full_text");

        url = intent.getStringExtra("url");

        String id = intent.getStringExtra("id");
        // A return from AcGalaxyBrowserStart sets "afterExit", which turns auto-login off.
        boolean allowAutoLogin = !intent.getBooleanExtra("afterExit", false);
        loginParams = new LoginParams(id, allowAutoLogin);

        if (allowAutoLogin)
            ((GalaxyApplication) getApplication()).onLoginStart();

        // выбираем пользователя из кэша, и если он есть, и автологин не запрещен
        SharedPreferences prefs = getSharedPreferences(getString(R.string.sp_main_cache), Context.MODE_PRIVATE);

        String userId = prefs.getString(getString(R.string.sp_main_cache_user_id), null);
        // No cached id means no cached user; a missing name or password becomes null.
        AppUser user = userId != null ? new AppUser(userId, prefs.getString(getString(R.string.sp_main_cache_user_name), null), prefs.getString(getString(R.string.sp_main_cache_user_pwd), null), null) : null;

        LoginParams params = loginParams;
        boolean joinDirectly = false;
        // An explicit id joins only if it equals the cached id, and then even with auto-login off;
        // without an id, any cached user joins unless auto-login is off. Example: afterExit true,
        // id "42" and cached id "42" still joins directly, while afterExit true with no id shows
        // the login screen.
        if (params.id != null) {
            if (user != null && params.id.equals(user.id)) {
                joinDirectly = true;
            }
        } else if (user != null && params.allowAutoLogin) {
            joinDirectly = true;
        }

        if (joinDirectly) {
            // сразу идем в клуб, минуя окно логина
            joinPlanet(user.id, user.password, user.name);
        } else {
            setContentView(R.layout.ac_galaxy_login2);

            PlayServicesChecker load = new PlayServicesChecker(authSource, new AppUtils());
            // Accounts load on the io scheduler and reach LoginAccountsCallback on DeviceState's
            // fallback scheduler.
            new SingleCreate<Object>(load).subscribeOn(Schedulers.io())
                    .observeOn(DeviceState.getInstance().getFallbackCache())
                    .subscribe(new LoginAccountsCallback(this));
        }
    }

    /**
     * Starts AcGalaxyPlanet with the "join" action and closes this screen; a non-numeric id such
     * as "abc" is sent as -1. When the id differs from the cached one, including when none is
     * cached and "" is compared, the whole sp_main_cache file is cleared first. That also drops
     * the stored name, the password and the show_old_recovery_code flag.
     */
    final void joinPlanet(String id, String pwd, String name) {
        int parseId;
        try {
            parseId = Integer.parseInt(id);
        } catch (NumberFormatException e) {
            parseId = -1;
        }

        SharedPreferences sharedPrefs = getSharedPreferences(getString(R.string.sp_main_cache), Context.MODE_PRIVATE);

        String lastId = sharedPrefs.getString(getString(R.string.sp_main_cache_user_id), "");

        if (!lastId.equals(id)) {
            SharedPreferences.Editor editor = sharedPrefs.edit();

            editor.clear();

            // commit is synchronous, so the file is already cleared when the next activity starts.
            editor.commit();
        }

        Intent intent = new Intent(this, AcGalaxyPlanet.class);
        intent.putExtra("action", "join");
        intent.putExtra("id", parseId);
        intent.putExtra("pwd", pwd);
        intent.putExtra("name", name);
        if (fullText != null) intent.putExtra("full_text", fullText);
        if (url != null) intent.putExtra("url", url);
        // FLAG_ACTIVITY_CLEAR_TOP reuses an AcGalaxyPlanet already in the task and removes any
        // activities above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivity(intent);

        finish();
    }

    /**
     * With zero accounts, no show_old_recovery_code flag and no "afterExit", forwards to
     * AcGalaxyBrowserStart and stops. That screen sets the flag, so a later launch with zero
     * accounts stays here unless the flag was cleared. Otherwise accounts reload for
     * LoginRefreshCallback and the listeners are attached. The null-checked views are optional in
     * the layout, but newCharacterButton, recoveryCancelIcon and shadowView are used unchecked and
     * must exist.
     */
    static void routeAfterStart(AcGalaxyLogin acGalaxyLogin, int userCount) {
        boolean showOldRecoveryCode = acGalaxyLogin.getSharedPreferences(acGalaxyLogin.getString(R.string.sp_main_cache), Context.MODE_PRIVATE)
                .getBoolean(acGalaxyLogin.getString(R.string.show_old_recovery_code), false);
        if (userCount == 0 && !showOldRecoveryCode && !(acGalaxyLogin.getIntent().getBooleanExtra("afterExit", false))) {
            Intent intent = new Intent().setClassName(acGalaxyLogin, "me.zennovex.galaxy.activities.AcGalaxyBrowserStart");
            acGalaxyLogin.startActivity(intent);
            acGalaxyLogin.finish();
            return;
        }
        PlayServicesChecker load = new PlayServicesChecker(acGalaxyLogin.authSource, new AppUtils());
        new SingleCreate<Object>(load).subscribeOn(Schedulers.io())
                .observeOn(DeviceState.getInstance().getFallbackCache())
                .subscribe(new LoginRefreshCallback(acGalaxyLogin));

        View forgetView = acGalaxyLogin.findViewById(R.id.login_dont_remember);
        
        if (forgetView != null)
        	forgetView.setOnClickListener(acGalaxyLogin.forgetClickListener);
            
        EditText recoveryCode = (EditText) acGalaxyLogin.findViewById(R.id.login_recovery_code);
        
        if (recoveryCode != null) {
        	recoveryCode.setOnKeyListener(acGalaxyLogin.recoveryKeyListener);
        }
        
        if (recoveryCode != null) {
        	recoveryCode.addTextChangedListener(new LoginPasswordWatcher(acGalaxyLogin));
        }

        acGalaxyLogin.readyButton = acGalaxyLogin.findViewById(R.id.login_ready);

        if (acGalaxyLogin.readyButton != null) {
            acGalaxyLogin.readyButton.setOnClickListener(acGalaxyLogin.readyClickListener);
            
            if (recoveryCode != null) {
            	// The ready button starts enabled only when the code already has at least 8
            	// characters, the same minimum submitRecovery applies; with no code field it stays
            	// disabled.
            	if (recoveryCode.length() >= 8) {
            		acGalaxyLogin.readyButton.setEnabled(true);
            	} else {
            		acGalaxyLogin.readyButton.setEnabled(false);
            	}
            } else {
            	acGalaxyLogin.readyButton.setEnabled(false);
            }       
        }
        
        acGalaxyLogin.newCharacterButton = acGalaxyLogin.findViewById(R.id.login_new_character);
        
        acGalaxyLogin.newCharacterButton.setOnClickListener(new LoginToBrowserClickListener(acGalaxyLogin));
        
        acGalaxyLogin.recoveryText = (TextView) acGalaxyLogin.findViewById(R.id.login_recovery);

        acGalaxyLogin.recoveryClickView = acGalaxyLogin.findViewById(R.id.login_recovery_click);

        if (acGalaxyLogin.recoveryClickView != null)
            acGalaxyLogin.recoveryClickView.setOnClickListener(acGalaxyLogin.recoveryClickListener);

        acGalaxyLogin.recoveryCancelIcon = (ImageView) acGalaxyLogin.findViewById(R.id.login_recovery_cancel);

        acGalaxyLogin.recoveryCancelIcon.setOnClickListener(acGalaxyLogin.cancelClickListener);

        // SRC_IN tints every visible pixel of the cancel icon white.
        acGalaxyLogin.recoveryCancelIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);

        acGalaxyLogin.recoveryPanel = (ViewGroup) acGalaxyLogin.findViewById(R.id.login_recovery_main);

        acGalaxyLogin.shadowView = acGalaxyLogin.findViewById(R.id.login_shadow);

        // Tapping the shadow closes the recovery panel just as the cancel icon does.
        acGalaxyLogin.shadowView.setOnClickListener(acGalaxyLogin.cancelClickListener);

        acGalaxyLogin.recoveryRecoveryView = acGalaxyLogin.findViewById(R.id.login_recovery_recovery);
    }

    /**
     * An empty list hides the account panel and shows the empty panel if the layout has one.
     * Otherwise a fresh adapter is installed and the account ids are posted to the picture
     * service, whose answer goes to picsCallback.
     */
    static void showCharacters(AcGalaxyLogin ac, ArrayList<AppUser> list) {
        boolean listShown = false;
        
        LinearLayout panel = (LinearLayout) ac.findViewById(R.id.login_character_panel);
        
        if (list.size() == 0) {
            panel.setVisibility(View.GONE);

            View view = ac.findViewById(R.id.empty_character_panel);

            if (view != null) view.setVisibility(View.VISIBLE);
        } else {
            RecyclerView recycler = (RecyclerView) ac.findViewById(R.id.login_character_list);
            
            panel.setVisibility(View.VISIBLE);
            
            ac.characterAdapter = new LoginUserAdapter(ac, list);
            
            LinearLayoutManager layoutManager = new LinearLayoutManager(ac);
            
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            
            recycler.setLayoutManager(layoutManager);
      
            recycler.setAdapter(ac.characterAdapter);
            
            listShown = true;
        }

        // listShown is true only after the adapter was just assigned, so the list is non-empty
        // inside this block.
        if (ac.characterAdapter != null && listShown) {
            
            StringBuilder sb = new StringBuilder();
            
            Iterator<AppUser> iterator = list.iterator();
            
            while (iterator.hasNext()) {
            	AppUser user = iterator.next();
                
                sb.append(user.id);
                
                sb.append(",");
            }
            
            // Drops the trailing comma: for ids 5 and 9 the builder holds "5,9," and becomes
            // "5,9". The list has at least one entry here, so there is always a comma to remove.
            sb.deleteCharAt(sb.length() - 1);
  
            String ids = sb.toString();

            FormBody.Builder body = new FormBody.Builder();
            
            body.add("users_ids", ids);

            Request.Builder builder = new Request.Builder();
            
            builder.url("https://www.starchat.example/services/?a=user_pics_ajax2&ajax=1");
            
            builder.post(body.build());

            Request request = builder.build();

            ac.apiClient.sendPlain(request, ac.picsCallback, null);
        }
    }

    /**
     * Refreshes the list, with the pictures fetched, on the UI thread; does nothing before the
     * adapter exists.
     */
    static void selectAllCharacters(AcGalaxyLogin ac) {
    	LoginUserAdapter characterAdapter = ac.characterAdapter;
        
        if (characterAdapter != null) {
            ac.runOnUiThread(new LoginSyncRunnable(ac));
            
        }
    }

    /**
     * Stores the given items in the background through PendingItemsAction, and the boolean result
     * goes to BooleanNoOpCallback.
     */
    static void uploadCharacters(AcGalaxyLogin acGalaxyLogin, ArrayList arrayList) {
        PendingItemsAction load = new PendingItemsAction(arrayList);
        new SingleCreate<Object>(new PlayServicesChecker(acGalaxyLogin.authSource, load)).subscribeOn(Schedulers.io())
                .observeOn(DeviceState.getInstance().getFallbackCache())
                .subscribe(new BooleanNoOpCallback());
    }

    @Override
    protected final void onDestroy() {
    	super.onDestroy();
    }

    /**
     * The code is checked after trimming, so "abcdefg " passes the ready button's 8-character
     * check but fails here with the CLIENT_TEXT_454 error. A valid code is sent to AcGalaxyPlanet
     * with the "recovery" action.
     */
    static void submitRecovery(AcGalaxyLogin acGalaxyLogin, String code) {
        if (code.trim().length() < 8) {
            EditText editText = (EditText) acGalaxyLogin.findViewById(R.id.login_recovery_code);
            
            editText.setError(acGalaxyLogin.getString(R.string.CLIENT_TEXT_454));
        } else {
            SharedPreferences sharedPrefs =
                    acGalaxyLogin.getSharedPreferences(acGalaxyLogin.getString(R.string.sp_main_cache), MODE_PRIVATE);
            SharedPreferences.Editor sharedEditor = sharedPrefs.edit();

            // The cached id and password are read before the file is cleared and travel as
            // historyId and historyPwd, so they survive the clear; missing values become "".
            String userId = sharedPrefs.getString(acGalaxyLogin.getString(R.string.sp_main_cache_user_id), "");
            String userPwd = sharedPrefs.getString(acGalaxyLogin.getString(R.string.sp_main_cache_user_pwd), "");

            sharedEditor.clear();
            // Clears the whole file synchronously, including the show_old_recovery_code flag.
            sharedEditor.commit();

            Intent planetIntent = new Intent(acGalaxyLogin, AcGalaxyPlanet.class);

            planetIntent.putExtra("action", "recovery");
            planetIntent.putExtra("recovery", code);
            planetIntent.putExtra("historyId", userId);
            planetIntent.putExtra("historyPwd", userPwd);
            if (acGalaxyLogin.fullText != null) planetIntent.putExtra("full_text", acGalaxyLogin.fullText);
            if (acGalaxyLogin.url != null) planetIntent.putExtra("url", acGalaxyLogin.url);
            planetIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            acGalaxyLogin.startActivity(planetIntent);
            acGalaxyLogin.finish();
        }
    }

    @Override
    public final void onPause() {
    	super.onPause();
    }

    @Override
    public final void onResume() {
    	super.onResume();
    }
}
