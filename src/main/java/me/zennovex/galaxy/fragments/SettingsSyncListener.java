/*
 * Serves two kinds of target through one Object field, casting on each use. onRefresh needs a
 * ChatFragment and onPreferenceChange needs a SettingsFragment; any other target throws
 * ClassCastException.
 */
package me.zennovex.galaxy.fragments;

import android.app.Activity;

import app.config.RefreshListener;
import androidx.preference.Preference;

final class SettingsSyncListener implements RefreshListener, Preference.OnPreferenceChangeListener {
    final Object target;

    public SettingsSyncListener(Object fragment) {
        this.target = fragment;
    }

    @Override
    public final void onRefresh() {
        Activity activity = ((ChatFragment) this.target).getActivity();
        // A fragment that is not attached has no activity, so the refresh is skipped.
        if (activity != null)
            activity.runOnUiThread(new NotifyDataSetChangedTask(this));
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        // The value "2" disables both ringtone preferences and any other value enables them.
        // Returning true lets the new value be saved.
        if (!newValue.toString().equals("2")) {
            ((SettingsFragment) this.target).chatRingtonePref.setEnabled(true);
            ((SettingsFragment) this.target).eventRingtonePref.setEnabled(true);
        } else {
            ((SettingsFragment) this.target).chatRingtonePref.setEnabled(false);
            ((SettingsFragment) this.target).eventRingtonePref.setEnabled(false);
        }
        return true;
    }
}
