/*
 * Shows the app's preference screen and fills the chat and event sound entries with the titles of
 * their stored ringtones. Tapping either entry opens the system ringtone picker. The result comes
 * back through onActivityResult under request code 6667 (chat) or 6668 (event), and
 * applyRingtoneResult stores the URI, updates the summary and tells SvGalaxy through a separate
 * action for each sound. While the fragment is resumed it also listens to shared preferences and
 * sends SvGalaxy an update action on every change. cacheHelper is created in onCreate and is used
 * only by the browser-cache entry.
 */
package me.zennovex.galaxy.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import me.zennovex.galachat.R;
import me.zennovex.galaxy.activities.AcSettings;
import me.zennovex.galaxy.services.SvGalaxy;
import app.chat3.AppPrefs;

public class SettingsFragment extends PreferenceFragmentCompat
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Kept as fields so applyRingtoneResult can update their summaries after the picker returns.
     */
    Preference chatRingtonePref;
    Preference eventRingtonePref;
    private AppPrefs cacheHelper;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, before onCreatePreferences or any click handler can use it.
        cacheHelper = new AppPrefs(getActivity());
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.preferences, rootKey);

        final Activity activity = getActivity();

        // Used as the fallback when no chat or event ringtone is stored, so an unset entry shows
        // the system notification sound's title.
        final String defSystem = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString();

        chatRingtonePref = findPreference("pref_key_sound_chat_ringtone");
        Uri ringtoneUri = Uri.parse(PreferenceManager.getDefaultSharedPreferences(activity).getString("pref_key_sound_chat_ringtone", defSystem));
        String ringtoneTitle = "";
        Ringtone ringtone = RingtoneManager.getRingtone(activity, ringtoneUri);
        if (ringtone != null) {
            // getTitle can throw SecurityException when the URI can't be read; the summary then
            // stays empty instead of the screen failing.
            try {
                ringtoneTitle = ringtone.getTitle(activity);
            } catch (SecurityException e) {
            }
        }
        chatRingtonePref.setSummary(ringtoneTitle);

        eventRingtonePref = findPreference("pref_key_sound_event_ringtone");
        ringtoneUri = Uri.parse(PreferenceManager.getDefaultSharedPreferences(activity).getString("pref_key_sound_event_ringtone", defSystem));
        ringtoneTitle = "";
        ringtone = RingtoneManager.getRingtone(activity, ringtoneUri);
        if (ringtone != null) {
            try {
                ringtoneTitle = ringtone.getTitle(activity);
            } catch (SecurityException e) {
            }
        }
        eventRingtonePref.setSummary(ringtoneTitle);

        // The sound mode defaults to "1", and only the value "2" disables both ringtone entries
        // here. Later changes to this list go through SettingsSyncListener.
        String val = PreferenceManager.getDefaultSharedPreferences(activity).getString("pref_key_sound", "1");
        if (val.equals("2")) {
            chatRingtonePref.setEnabled(false);
            eventRingtonePref.setEnabled(false);
        }

        ListPreference soundPref = (ListPreference) findPreference("pref_key_sound");
        soundPref.setOnPreferenceChangeListener(new SettingsSyncListener(this));
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        String key = preference.getKey();

        // Both ringtone entries open the same picker, and the key decides which stored value is
        // preselected and which request code is used.
        if ("pref_key_sound_chat_ringtone".equals(key) || "pref_key_sound_event_ringtone".equals(key)) {

            Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);

            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI, Settings.System.DEFAULT_NOTIFICATION_URI);

            // An empty stored string preselects nothing, a non-empty one is parsed as the current
            // choice, and null falls back to the system default notification URI.
            String rtFilename = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString(key, "");
            if (rtFilename != null) {
                if (rtFilename.length() == 0) {
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, (Uri) null);
                } else {
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(rtFilename));
                }
            } else {
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Settings.System.DEFAULT_NOTIFICATION_URI);
            }

            // 6667: chat ringtone, 6668: event ringtone
            startActivityForResult(intent, "pref_key_sound_chat_ringtone".equals(key) ? 6667 : 6668);

            return true;
        }
        // Shows the toast first, then calls requestBrowserCacheClear. Returning true marks the
        // click as handled.
        if ("pref_key_browser_cache".equals(key)) {
            Activity activity = getActivity();
            Toast.makeText(activity, getString(R.string.CLIENT_TEXT_482), Toast.LENGTH_SHORT).show();
            cacheHelper.requestBrowserCacheClear();
            return true;
        }
        // All other keys get the default preference handling.
        return super.onPreferenceTreeClick(preference);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is registered only between onResume and onPause, so
        // onSharedPreferenceChanged fires only while this screen is in the foreground.
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only a confirmed picker result that carries data is handled. A cancelled picker or any
        // other request code goes to the superclass and leaves the stored ringtone unchanged.
        if ((requestCode == 6667 || requestCode == 6668)
                && data != null && resultCode == Activity.RESULT_OK) {
            Uri ringtone = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            // A null picked URI becomes an empty string, and applyRingtoneResult stores nothing
            // for it.
            if (ringtone != null) {
                applyRingtoneResult(requestCode, ringtone.toString());
            } else {
                applyRingtoneResult(requestCode, "");
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Maps the request code to a preference key, a service action and the preference whose summary
     * changes. Any code other than 6667 or 6668 leaves all three null, so only an empty edit is
     * applied.
     */
    public void applyRingtoneResult(int requestCode, String ringtoneUri) {
        Activity activity = getActivity();
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
        String key = null;
        String intentAction = null;
        Preference targetPref = null;
        if (requestCode == 6667) {
            key = "pref_key_sound_chat_ringtone";
            intentAction = "me.zennovex.galaxy.chat_ringtone";
            targetPref = chatRingtonePref;
        } else if (requestCode == 6668) {
            key = "pref_key_sound_event_ringtone";
            intentAction = "me.zennovex.galaxy.event_ringtone";
            targetPref = eventRingtonePref;
        }

        if (key != null && targetPref != null && intentAction != null) {
            // Values are written only when the URI is non-empty and RingtoneManager resolves it to
            // a Ringtone. Otherwise the previously stored value stays.
            if (!ringtoneUri.isEmpty()) {
                Uri uri = Uri.parse(ringtoneUri);
                Ringtone ringtone = RingtoneManager.getRingtone(activity, uri);
                if (ringtone != null) {
                    try {
                        // The summary, the service call and the put share one try block. If
                        // getTitle throws SecurityException, none of them happen, and AcSettings
                        // is asked to show a permission rationale with the same request code and
                        // URI.
                        targetPref.setSummary(ringtone.getTitle(activity));
                        Context context = getActivity();
                        Intent svIntent = new Intent(context, SvGalaxy.class);
                        svIntent.setAction(intentAction);
                        // The service receives the URI string in the "ringtone" extra, together
                        // with the chat or event action.
                        svIntent.putExtra("ringtone", ringtoneUri);
                        context.startService(svIntent);
                        editor.putString(key, ringtoneUri.isEmpty() ? "" : ringtoneUri);

                    } catch (SecurityException e) {
                        ((AcSettings) getActivity()).showPermissionRationale(requestCode, ringtoneUri);
                    }
                }
            }
        }
        // apply writes asynchronously and runs even when nothing was put.
        editor.apply();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Sends the same update action to SvGalaxy for every changed key. The key itself is not
        // passed, so the intent doesn't say which setting changed.
        Context context = getActivity();
        Intent intent = new Intent(context, SvGalaxy.class);
        intent.setAction("me.zennovex.galaxy.update_settings");
        getActivity().startService(intent);
    }


}
