/*
 * A Runnable posted to the UI thread after a fresh balance is cached, so the fragment redraws from
 * the cache.
 */
package me.zennovex.galaxy.fragments;

final class BalanceRefreshTask implements Runnable {

    final BalanceFragment fragment;

    BalanceRefreshTask(BalanceFragment fragment) { this.fragment = fragment; }

    @Override
    public final void run() {
        fragment.reloadBalanceFromCache();
    }
}
