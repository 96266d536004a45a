package me.zennovex.galaxy.fragments;

import functions.Scheduler;
import tasks.LoadFailure;

final class ResultConsumer implements Scheduler {

    final BrowserFragment owner;

    ResultConsumer(BrowserFragment owner) { this.owner = owner; }

    // Always ends with a NullPointerException.
    @Override
    public final void accept(Object value) {
        LoadFailure call = (LoadFailure) value;
        int i = BrowserFragment.DEFAULT_INT;
        owner.getClass();
        throw null;
    }
}
