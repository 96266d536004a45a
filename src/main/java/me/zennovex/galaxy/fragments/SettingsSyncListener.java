package me.zennovex.galaxy.fragments;

import android.app.Activity;

import java.io.Serializable;

import app.config.RefreshListener;
import value.ValueChangeListener;

final class SettingsSyncListener implements RefreshListener, ValueChangeListener {
    final Object target;

    public SettingsSyncListener(Object fragment) {
        this.target = fragment;
    }

    @Override
    public final void onRefresh() {
        Activity activity = ((ChatFragment) this.target).n();
        if (activity != null)
            activity.runOnUiThread(new NotifyDataSetChangedTask(this));
    }

    @Override
    public final void onValueChanged(Serializable newValue) {
        if (!newValue.toString().equals("2")) {
            ((SettingsFragment) this.target).chatRingtonePref.W(true);
            ((SettingsFragment) this.target).eventRingtonePref.W(true);
        } else {
            ((SettingsFragment) this.target).chatRingtonePref.W(false);
            ((SettingsFragment) this.target).eventRingtonePref.W(false);
        }
    }
}
