/*
 * Posted to the UI thread by SettingsSyncListener.onRefresh, it refreshes the chat list if an
 * adapter exists. The target must be a ChatFragment.
 */
package me.zennovex.galaxy.fragments;

final class NotifyDataSetChangedTask implements Runnable {
    final SettingsSyncListener owner;

    NotifyDataSetChangedTask(SettingsSyncListener listener) {
        this.owner = listener;
    }

    @Override
    public final void run() {
        if (((ChatFragment) this.owner.target).chatAdapter != null)
            ((ChatFragment) this.owner.target).chatAdapter.notifyDataSetChanged();
    }
}
