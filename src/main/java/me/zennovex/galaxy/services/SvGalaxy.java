/*
 * Android service that owns the single ChatClient session and acts as its host. It creates the
 * session lazily, reconnects it on a background scheduler and keeps an ongoing "connected"
 * foreground notification. Mentions and events become sound, vibration and notifications according
 * to the preferences read in loadSettings. Timed work goes through a Handler, created in onCreate
 * with GalaxyMessageCallback, and the schedule and cancel methods here only enqueue or remove
 * integer message codes for it. onCreate must run first, because it sets handler, vibrator and
 * notificationManager. notifyMention, showEventNotification, startForegroundNotification and
 * reconnectDelayed expect session to be non-null.
 */
package me.zennovex.galaxy.services;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.TaskStackBuilder;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.yandex.metrica.YandexMetrica;

import java.util.ArrayList;
import java.util.Iterator;

import me.zennovex.galachat.R;
import me.zennovex.galaxy.GalaxyApplication;
import me.zennovex.galaxy.activities.AcGalaxyPlanet;
import me.zennovex.galaxy.planet.MenuAddonItem;

import org.json.JSONException;
import org.json.JSONObject;

import bridge.GalaxyBinder;

import app.chat2.ChatClient;
import app.chat2.TimedOffer;

import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import overlay.WeatherLayer;

import analytics.AnalyticsEvent;
import app.chat3.PlanetItem;
import app.chat3.AppPrefs;
import app.chat3.ShortcutRefresher;

import com.bumptech.glide.request.target.CustomTarget;
import com.facebook.appevents.AppEventsLogger;

public class SvGalaxy extends Service
        implements SharedPreferences.OnSharedPreferenceChangeListener, ChatClient.Host {

    public String lastSessionId;

    /**
     * Kept by startForegroundNotification so that updateNotification can change the text and
     * repost under the same id; it stays null until then.
     */
    private NotificationCompat.Builder foregroundBuilder;
    /**
     * Set to true when the foreground notification starts and to false in stopIfIdle;
     * onStartCommand and onDestroy read it.
     */
    private boolean foregroundStarted;
    public int pendingCount;
    /**
     * Loaded from preferences in onCreate and replaced at runtime by the chat_ringtone and
     * event_ringtone intent actions.
     */
    Ringtone chatRingtone;
    Ringtone eventRingtone;
    public boolean saveEmoFly = false;
    public boolean saveEmoAction = false;
    public boolean weatherEnabled = true;
    public boolean notificationEnabled = true;
    /**
     * In mode 0, sound plays only when a session exists and the app is not in the foreground; mode
     * 1 always plays, and mode 2 never does. Any other value leaves ignoreMuted false, so it
     * plays.
     */
    public int soundMode = 0;
    public boolean vibroReply = true;
    /**
     * 0 vibrates for every event, 1 vibrates only for eventType 1, and any other value never
     * vibrates for events.
     */
    public int vibroEvent = 0;
    private GalaxyBinder binder = new GalaxyBinder(this);
    private Bitmap largeIcon;
    /**
     * Scheduler for reconnect work, assigned the shared io scheduler on the first reconnect and
     * reused afterwards.
     */
    private Scheduler imageLoader;
    private Vibrator vibrator;
    /**
     * Created in onCreate on the service's main thread, so handlerCallback and posted tasks run
     * there.
     */
    Handler handler;
    private NotificationManager notificationManager;

    /**
     * Created by getSession and cleared by disposeSession.
     */
    ChatClient session;

    private AppPrefs cacheHelper;
    private ShortcutRefresher shortcutRefresher = new ShortcutRefresher();

    /**
     * A kind-1 target, so a bitmap loaded into it publishes the current planet's launcher
     * shortcut.
     */
    public CustomTarget<Bitmap> shortcutTarget = new BitmapTarget(1, this);

    /**
     * Offsets in milliseconds: wait 0, vibrate 200, pause 100, vibrate 300, pause 400, about one
     * second in all; the callers pass -1, so it plays once.
     */
    public static final long[] vibratePattern = new long[]{0, 200, 100, 300, 400};


    @Override
    public final void onCreate() {
        super.onCreate();

        cacheHelper = new AppPrefs(getBaseContext());

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        // Fallback URI string used when a ringtone preference was never saved.
        String defaultRingtone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString();

        Uri uri = Uri.parse(sp.getString("pref_key_sound_chat_ringtone", defaultRingtone));
        chatRingtone = RingtoneManager.getRingtone(getApplicationContext(), uri);

        uri = Uri.parse(sp.getString("pref_key_sound_event_ringtone", defaultRingtone));
        eventRingtone = RingtoneManager.getRingtone(getApplicationContext(), uri);

        // No session exists yet at this point, so this only fills the fields and skips the push to
        // the session.
        loadSettings();

        vibrator = (Vibrator) getBaseContext().
                getSystemService(Context.VIBRATOR_SERVICE);

        notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // handlerCallback is a field initializer, so it is already set when this line runs.
        handler = new Handler(handlerCallback);
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();

            // Foreground starts the "connected" notification and ack-mentions clears the mention
            // count. A background action matches no branch, so it changes nothing.
            if ("me.zennovex.galaxy.foreground".equals(action) && session != null) {
                startForegroundNotification();
            } else if ("me.zennovex.galaxy.ack_new_mentions".equals(action) && session != null) {
                session.mentionCount = 0;
                session.mentionLines.clear();
            }
            // Example: update_settings matches none of the three excluded cases, so it reaches the
            // inner branches and reloads preferences. A background action never matches an inner
            // branch, whether or not it passes this test.
            if (!("me.zennovex.galaxy.foreground".equals(action) ||
                    ("me.zennovex.galaxy.background".equals(action) && !foregroundStarted) ||
                    "me.zennovex.galaxy.ack_new_mentions".equals(action))) {

                if ("me.zennovex.galaxy.chat_ringtone".equals(action)) {
                    // The ringtone extra must be present, because Uri.parse throws on null.
                    String ringtone = intent.getStringExtra("ringtone");

                    Uri uri = Uri.parse(ringtone);
                    chatRingtone = RingtoneManager.getRingtone(getApplicationContext(), uri);
                } else if ("me.zennovex.galaxy.event_ringtone".equals(action)) {
                    String ringtone = intent.getStringExtra("ringtone");

                    Uri uri = Uri.parse(ringtone);
                    eventRingtone = RingtoneManager.getRingtone(getApplicationContext(), uri);
                } else if ("me.zennovex.galaxy.update_settings".equals(action)) {
                    loadSettings();
                } else if ("me.zennovex.galaxy.reconnect".equals(action)) {
                    reconnect();
                }
            }
        }

        // The system will not recreate this service after killing it, so a lost session stays lost
        // until a component starts the service again.
        return START_NOT_STICKY;
    }

    @Override
    public final boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public final void onRebind(Intent intent) {
    }

    /**
     * Several preferences are stored as strings and parsed here; a non-numeric pref_key_sound or
     * pref_key_vibro_event throws NumberFormatException.
     */
    private void loadSettings() {

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        saveEmoFly = Boolean.parseBoolean(sp.getString("pref_key_save_emo_fly", "true"));
        saveEmoAction = Boolean.parseBoolean(sp.getString("pref_key_save_emo_action", "true"));
        notificationEnabled = sp.getBoolean("pref_key_notification", true);
        soundMode = Integer.parseInt(sp.getString("pref_key_sound", "1"));
        vibroReply = sp.getBoolean("pref_key_vibro_reply", false);
        vibroEvent = Integer.parseInt(sp.getString("pref_key_vibro_event", "0"));
        Boolean.parseBoolean(sp.getString("pref_key_beseda", "false"));
        weatherEnabled = sp.getBoolean("pref_key_weather", true);
        boolean tipTipEnabled = sp.getBoolean("pref_key_tips", true);

        // Applies the new values to a live session at once, without a reconnect.
        if (session != null) {
            session.weatherEnabled = weatherEnabled;
            WeatherLayer weatherLayer = session.weatherLayer;
            if (weatherLayer != null) {
                weatherLayer.enabled = weatherEnabled;
            }
            session.tipsManager.setEnabled(tipTipEnabled);
        }
    }

    @Override
    public final void onDestroy() {
        if (foregroundStarted) {
            stopForeground(true);
        }

        if (session != null && session.isConnected()) {
            session.close();
        }
        // Drops a reconnect still queued by reconnectDelayed so that it cannot fire after the
        // service is gone.
        handler.removeMessages(20191106);
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return binder;
    }


    // == helper objects ==

    public final void logEvent(String name, String params) {
        ((GalaxyApplication) getApplication()).getTracker().log(name, params);
    }

    /**
     * Every value becomes a string through optString. Example: {"a":1,"b":true} gives a="1" and
     * b="true". Malformed JSON gives an empty bundle.
     */
    private static Bundle jsonToBundle(String jsonString) {
        Bundle bundle = new Bundle();
        try {

            JSONObject jsonObject = new JSONObject(jsonString);
            Iterator i = jsonObject.keys();
            while (i.hasNext()) {
                String key = (String) i.next();
                bundle.putString(key, jsonObject.optString(key));
            }
        } catch (JSONException ignore) {
        }
        return bundle;
    }

    public final void startForegroundNotification() {
        foregroundStarted = true;

        if (largeIcon == null) {
            // Decoded once and cached; the mention and event notifications reuse the same bitmap.
            largeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
        }

        String planetName = session.planetName;

        NotificationCompat.Builder nb =
                new NotificationCompat.Builder(this, "galachat_main")
                        .setSmallIcon(R.drawable.ic_notification_event)
                        .setColor(getResources().getColor(R.color.ab_bg_newlight))
                        .setOngoing(true)
                        .setOnlyAlertOnce(true)
                        .setContentTitle(getText(R.string.app_name))
                        .setContentText((planetName == null) ? "" : planetName);

        Intent npIntent = new Intent(this, AcGalaxyPlanet.class);
        npIntent.putExtra("action", "return");
        npIntent.putExtra("id", (session == null) ? 0 : session.planetId);

        // The mutability flag is set explicitly, which newer Android versions require.
        PendingIntent np = PendingIntent.getActivity(this, 0, npIntent, PendingIntent.FLAG_MUTABLE);

        nb.setContentIntent(np);

        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager mNotificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            NotificationChannel foreground = mNotificationManager.getNotificationChannel("galachat_main");

            // The channel is created only when missing, so a channel that already exists keeps its
            // current settings.
            if(foreground == null) {
                NotificationChannel chan = new NotificationChannel("galachat_main",
                        "Galachat Channel", NotificationManager.IMPORTANCE_LOW);

                chan.enableLights(false);
                chan.enableVibration(false);
                chan.setSound(null, null);
                chan.setShowBadge(false);

                try {
                    mNotificationManager.createNotificationChannel(chan);
                } catch (NullPointerException ignored) {}
            }
        }

        foregroundBuilder = nb;

        // The notification id is a fixed resource id that updateNotification reuses, so updates
        // replace this notification rather than adding one.
        startForeground(R.string.app_name, nb.build());
    }

    /**
     * A null token removes every pending message and posted task, including queued reconnects and
     * ringtone tasks.
     */
    public final void cancelPendingMessages() {
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Before startForegroundNotification has run, foregroundBuilder is null; the exception that
     * follows is caught and printed, and nothing is posted.
     */
    public final void updateNotification() {

        NotificationManager notifyManager = (NotificationManager) getSystemService(
                Context.NOTIFICATION_SERVICE);

        try {

            String planetName = session.planetName;
            foregroundBuilder.setContentText((planetName == null) ? "" : planetName);

            notifyManager.notify(R.string.app_name, foregroundBuilder.build());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The service stops only with no session or a finished one; in any other state it keeps
     * running.
     */
    public final void stopIfIdle() {
        boolean shouldStop = false;

        if (session == null) {
            shouldStop = true;
        } else if (session.getState() == ChatClient.STATE_FINISHED) {
            // Holds the same lock as the synchronized getSession, so shutdown cannot interleave
            // with lazy creation of the session.
            synchronized (SvGalaxy.this) {
                if (session != null) {
                    session.shutdown();
                }
            }

            handler.removeMessages(20191106);

            shouldStop = true;
        }

        if (shouldStop) {
            foregroundStarted = false;
            stopForeground(true);
            stopSelf();
        }
    }

    public final void clearLastSessionId() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        SharedPreferences.Editor editor = sp.edit();
        editor.remove("lastSessionId");
        // commit writes synchronously before returning.
        editor.commit();
    }

    public final void reconnect() {

        // getSession runs at once on the calling thread and may create the session there; only the
        // emission to ConnectionCallback runs on the io scheduler.
        Single.just(getSession())
                .subscribeOn(((imageLoader != null) ? imageLoader : (imageLoader = Schedulers.io())))
                .subscribe(new ConnectionCallback(this));
    }

    public final void disposeSession() {
        if (session != null) {
            session.close();
            // The next getSession call builds a fresh ChatClient.
            session = null;
        }
    }

    public final synchronized ChatClient getSession() {
        if (session == null) {
            session = new ChatClient(this);
        }
        return session;
    }

    public final String getRegistrationId() {

        final SharedPreferences prefs = getApplicationContext().
                getSharedPreferences("AcGalaxyPlanet",
                        Context.MODE_PRIVATE);

        // A missing key yields the empty string.
        String registrationId = prefs.getString("registration_id", "");
        if (registrationId.isEmpty()) {
            return "";
        }

        return registrationId;
    }

    public final AppPrefs getCacheHelper() {
        return cacheHelper;
    }

    public final boolean canNotify() {
        if (Build.VERSION.SDK_INT >= 26) {
            // Ensures that the events channel exists, so the lookup below finds it.
            createNotificationChannel();
            NotificationManager notifyManager = (NotificationManager) getSystemService(
                    Context.NOTIFICATION_SERVICE);

            NotificationChannel channel = notifyManager.getNotificationChannel("galachat_events");
            // Returns false if the user turned the events channel off or disabled all of the app's
            // notifications.
            if (channel.getImportance() == NotificationManager.IMPORTANCE_NONE)
                return false;
            if (!NotificationManagerCompat.from(this).areNotificationsEnabled())
                return false;
            return true;
        } else {
            return NotificationManagerCompat.from(this).areNotificationsEnabled();
        }
    }

    public final void postStatus(String message) {
        // The string travels as the message obj under code 20161209 to handlerCallback.
        handler.sendMessage(
                Message.obtain(handler, 20161209, message));
    }

    public final void notifyMention(String message) {
        boolean ignoreMuted = false;
        switch (soundMode) {
            case 0: {
                ignoreMuted = session == null || session.appInForeground;
                break;
            }

            case 1: {
                ignoreMuted = false;
                break;
            }

            case 2: {
                ignoreMuted = true;
                break;
            }
        }

        if (!ignoreMuted) {
            // Playback is posted to the handler rather than run inline.
            handler.post(new PrimaryPlayerTask(this));
        }

        if (vibroReply) {
            vibrator.cancel();
            AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

            // Vibrates in normal and vibrate ringer modes, and also when AudioManager is
            // unavailable; only silent mode suppresses it.
            if (audio == null || audio.getRingerMode() != AudioManager.RINGER_MODE_SILENT) {
                vibrator.vibrate(vibratePattern, -1);
            }
        }

        // The notification is skipped while the chat is on screen, but sound and vibration above
        // still happen.
        if (!session.chatVisible) {
            if (notificationEnabled) {
                NotificationCompat.Builder nb =
                        new NotificationCompat.Builder(this, "galachat_mentions");

                // One mention gives a plain notification; more mentions give an inbox list.
                if (session.mentionCount == 1) {

                    nb.setSmallIcon(R.drawable.ic_notification)
                            .setColor(getResources().getColor(R.color.ab_bg_newlight))
                            .setContentTitle(getText(R.string.app_name))
                            .setContentText(message)
                            .setTicker(message);

                    // Creates an explicit intent for an Activity in your app
                    Intent resultIntent = new Intent(this, AcGalaxyPlanet.class);

                    TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
                    stackBuilder.addParentStack(AcGalaxyPlanet.class);
                    stackBuilder.addNextIntent(resultIntent);
                    PendingIntent resultPendingIntent =
                            stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    nb.setContentIntent(resultPendingIntent);
                } else {
                    int count = session.mentionCount;
                    // Example: with 8 mentions, show is 5, lines are added from index 4 down to 0,
                    // and the summary reads "+3".
                    int show = Math.min(5, count);
                    NotificationCompat.InboxStyle sb = new NotificationCompat.InboxStyle();
                    for (int i = show - 1; i >= 0; i--) {
                        // mentionLines must hold at least show entries.
                        sb.addLine(session.mentionLines.get(i));
                    }
                    if (count > 5) {
                        sb.setSummaryText(String.format("+%d", count - 5));
                    }
                    if (largeIcon == null) {
                        largeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
                    }
                    nb.setSmallIcon(R.drawable.ic_notification)
                            .setColor(getResources().getColor(R.color.ab_bg_newlight))
                            .setContentText(message)
                            .setStyle(sb)
                            .setLargeIcon(largeIcon);

                    // Creates an explicit intent for an Activity in your app
                    Intent resultIntent = new Intent(this, AcGalaxyPlanet.class);
                    resultIntent.putExtra("action", "return");

                    TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);

                    stackBuilder.addParentStack(AcGalaxyPlanet.class);

                    stackBuilder.addNextIntent(resultIntent);

                    PendingIntent resultPendingIntent =
                            stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    nb.setContentIntent(resultPendingIntent);
                }

                nb.setAutoCancel(true);

                NotificationManager notifyManager = (NotificationManager) getSystemService(
                        Context.NOTIFICATION_SERVICE);

                if (Build.VERSION.SDK_INT >= 26) {
                    NotificationManager mNotificationManager =
                            (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                    NotificationChannel channel = mNotificationManager.getNotificationChannel("galachat_mentions");

                    // The channel has no lights, vibration or sound, because the service plays the
                    // ringtone and drives the vibrator itself.
                    if(channel == null){
                        NotificationChannel notifMentions = new NotificationChannel("galachat_mentions",
                                "Galachat Mentions Channel", NotificationManager.IMPORTANCE_DEFAULT);

                        notifMentions.enableLights(false);
                        notifMentions.enableVibration(false);
                        notifMentions.setSound(null,null);

                        try {
                            mNotificationManager.createNotificationChannel(notifMentions);
                        } catch (NullPointerException ignored) {}
                    }else
                    {
                        channel.setImportance(NotificationManager.IMPORTANCE_DEFAULT);
                        channel.enableLights(false);
                        channel.enableVibration(false);
                        channel.setSound(null, null);
                    }
                }

                try {
                    // A fixed id, so each new mention notification replaces the previous one.
                    notifyManager.notify(R.string.bottom_sheet_behavior, nb.build());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    public final void showEventNotification(String eventText, int eventType,int eventsCount, String eventURL){
        boolean ignoreMuted = false;

        // A count of zero cancels the events notification and skips sound and vibration.
        if(eventsCount == 0) {
            notificationManager.cancel(R.string.appbar_scrolling_view_behavior);
        }else {
            switch (soundMode) {
                case 0: {
                    ignoreMuted = session == null || session.appInForeground;
                    break;
                }

                case 1: {
                    ignoreMuted = false;
                    break;
                }

                case 2: {
                    ignoreMuted = true;
                    break;
                }
            }

            if (!ignoreMuted) {
                handler.post(new SecondaryPlayerTask(this));
            }

            // Example: with vibroEvent 1, an event of type 2 does not vibrate, while type 1 does.
            if (vibroEvent == 0 || (vibroEvent == 1 && eventType == 1)) {
                vibrator.cancel();

                AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

                if (audio == null || audio.getRingerMode() != AudioManager.RINGER_MODE_SILENT) {
                    vibrator.vibrate(vibratePattern, -1);
                }
            }
        }

        if (!session.chatVisible) {
            if (notificationEnabled) {
                if(eventsCount == 0) {
                    notificationManager.cancel(R.string.appbar_scrolling_view_behavior);
                }else {
                    NotificationCompat.Builder nb =
                            new NotificationCompat.Builder(this, "galachat_events");

                    // The size of pendingEvents, not eventsCount, decides between the single and
                    // list layouts; eventsCount only decides between cancel and show.
                    int count = session.pendingEvents.size();

                    if (count == 1) {

                        nb.setSmallIcon(R.drawable.ic_notification)
                                .setColor(getResources().getColor(R.color.ab_bg_newlight))
                                .setContentTitle(getText(R.string.app_name))
                                .setContentText(eventText)
                                .setTicker(eventText);

                        // Creates an explicit intent for an Activity in your app
                        Intent resultIntent = new Intent(this, AcGalaxyPlanet.class);
                        resultIntent.putExtra("action", "browser");
                        resultIntent.putExtra("url", eventURL);

                        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);

                        stackBuilder.addParentStack(AcGalaxyPlanet.class);
                        stackBuilder.addNextIntent(resultIntent);
                        // Both layouts use the same request code and the same activity, so with
                        // FLAG_UPDATE_CURRENT the latest extras replace earlier ones.
                        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(R.string.appbar_scrolling_view_behavior, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                        nb.setContentIntent(resultPendingIntent);
                        nb.setAutoCancel(true);
                    } else {
                        String title = getResources().getQuantityString(R.plurals.notification_new_events, count, count);
                        NotificationCompat.InboxStyle sb = new NotificationCompat.InboxStyle();
                        sb.setBigContentTitle(title);

                        for(int i=0;i<session.pendingEvents.size();i++){
                            // At most the first five entries, in the collection's index order.
                            if(i>=5)
                                break;

                            TimedOffer to = session.pendingEvents.valueAt(i);

                            sb.addLine(to.title);
                        }

                        if (count > 5) {
                            // Example: 7 pending events format the string with 2.
                            sb.setSummaryText(String.format(getString(R.string.CLIENT_TEXT_456), count - 5));
                        }
                        if (largeIcon == null) {
                            largeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
                        }
                        nb.setSmallIcon(R.drawable.ic_notification)
                                .setColor(getResources().getColor(R.color.ab_bg_newlight))
                                .setContentTitle(title)
                                .setContentText(getString(R.string.CLIENT_TEXT_455) + " " + eventText)
                                .setStyle(sb)
                                .setLargeIcon(largeIcon);

                        // Creates an explicit intent for an Activity in your app
                        Intent resultIntent = new Intent(this, AcGalaxyPlanet.class);
                        resultIntent.putExtra("action", "return");

                        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);

                        stackBuilder.addParentStack(AcGalaxyPlanet.class);

                        stackBuilder.addNextIntent(resultIntent);

                        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(R.string.appbar_scrolling_view_behavior, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                        nb.setContentIntent(resultPendingIntent);
                        nb.setAutoCancel(true);
                    }

                    NotificationManager notifyManager = (NotificationManager) getSystemService(
                            Context.NOTIFICATION_SERVICE);

                    if (Build.VERSION.SDK_INT >= 26) {
                        // On Android 8 and later a notification needs its channel, so the channel
                        // is ensured before notify.
                        createNotificationChannel();
                    }

                    try {
                        notifyManager.notify(R.string.appbar_scrolling_view_behavior, nb.build());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
    }

    public final void sendAddons(ArrayList<MenuAddonItem> list) {
        ArrayList<PlanetItem> shortcuts = new ArrayList<>();

        // Keeps list order; an empty list publishes an empty shortcut set.
        for (MenuAddonItem item : list) {
            PlanetItem shortcut = new PlanetItem(
                    item.id,
                    item.text,
                    item.hint,
                    item.action);
            shortcuts.add(shortcut);
        }
        shortcutRefresher.publishShortcuts(getApplicationContext(), shortcuts);
    }

    public final void reportEvent(AnalyticsEvent event) {
        // flags is a bitmask: 1 sends to YandexMetrica, 2 to the app events logger, and 4 to
        // FirebaseAnalytics. Example: flags 5 reports to YandexMetrica and Firebase only.
        if ((event.flags & 1) != 0) {
            YandexMetrica.reportEvent(event.name, new JSONObject(event.params).toString());
        }
        if ((event.flags & 2) != 0) {
            // params is turned into JSON text and then parsed again, so every bundle value is a
            // string.
            AppEventsLogger.newLogger(this).logEvent(event.name, jsonToBundle(new JSONObject(event.params).toString()));
        }
        if ((event.flags & 4) != 0) {
            FirebaseAnalytics fa = ((GalaxyApplication) getApplication()).getAnalytics();
            fa.logEvent(event.name, jsonToBundle(new JSONObject(event.params).toString()));
        }
    }

    public final void saveLastSessionId(String sessionId) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("lastSessionId", sessionId);
        editor.commit();
    }

    public final void scheduleSettingsCheck() {
        SharedPreferences prefs = getSharedPreferences("me.zennovex.galaxy.adjust_specific", Context.MODE_PRIVATE);

        // Decided only by whether the two keys exist, not by their values.
        if (!prefs.contains("k1dees") && prefs.contains("ppewd9")) {
            // Removing first leaves one pending check, so each call restarts the 600000 ms
            // (ten-minute) timer.
            handler.removeMessages(20170306);
            handler.sendEmptyMessageDelayed(20170306, 10 * 60 * 1000);
        }
    }

    public final void markAdjusted() {
        SharedPreferences prefs = getSharedPreferences("me.zennovex.galaxy.adjust_specific", Context.MODE_PRIVATE);

        // Writes the flag at most once; after that the first check fails.
        if (!prefs.contains("9colzu") && prefs.contains("ppewd9")) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("9colzu", true);
            editor.commit();
        }
    }

    public final void toggleRepeat(boolean repeat) {
        // Two calls within 250 ms cancel each other. Example: a call at 0 ms queues the message,
        // and a call at 100 ms removes it, so nothing is delivered.
        if (handler.hasMessages(20200525)) {
            handler.removeMessages(20200525);
        } else {
            handler.sendMessageDelayed(
                    Message.obtain(handler, 20200525, new Boolean(repeat)),
                    250);
        }
    }

    public final void scheduleRepeat(long delay) {
        // Earlier messages are not removed, so several repeats can be pending at once.
        handler.sendMessageDelayed(
                Message.obtain(handler, 20150613), delay);
    }

    public final void scheduleStatus(long delay, String text) {
        // Only the newest status waits; a later call replaces the text and restarts the delay.
        handler.removeMessages(20150612);
        handler.sendMessageDelayed(
                Message.obtain(handler, 20150612, text), delay);
    }

    public final void scheduleKeepAlive() {
        // Each call pushes the keep-alive message 3000 ms further out, so it fires only after
        // calls stop.
        handler.removeMessages(20150604);
        handler.sendEmptyMessageDelayed(20150604, 3000);
    }

    public final void reconnectDelayed(int delay) {
        // When no reconnect is possible, the session reports server_unavailable and nothing is
        // scheduled.
        if (!session.canReconnect()) {
            session.sendAction("me.zennovex.galaxy.server_unavailable");
            return;
        }
        session.sendAction("me.zennovex.galaxy.reconnecting");

        if (delay == 0) {
            reconnect();
        } else {
            // Queued under 20191106, which onDestroy and stopIfIdle remove.
            handler.sendMessageDelayed(Message.obtain(handler, 20191106), delay);
        }
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

    }

    Handler.Callback handlerCallback = new GalaxyMessageCallback(this);

    /**
     * The annotation only marks the API level; every caller checks for SDK 26 or later first.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private void createNotificationChannel() {

        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);


        NotificationChannel channel = mNotificationManager.getNotificationChannel("galachat_events");
        // A missing channel is created silent with default importance; otherwise the fetched
        // channel object has the same settings assigned.
        if(channel == null){
            NotificationChannel notifEvents = new NotificationChannel("galachat_events",
                    "Galachat Events Channel", NotificationManager.IMPORTANCE_DEFAULT);

            notifEvents.enableLights(false);
            notifEvents.enableVibration(false);
            notifEvents.setSound(null,null);

            try {
                mNotificationManager.createNotificationChannel(notifEvents);
            } catch (NullPointerException ignored) {}
        }else
        {
            channel.setImportance(NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableLights(false);
            channel.enableVibration(false);
            channel.setSound(null, null);
        }
    }
}
