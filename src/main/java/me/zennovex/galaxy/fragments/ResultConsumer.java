/*
 * An RxJava consumer bound to a BrowserFragment; it takes each emitted value as an OkHttp Call.
 */
package me.zennovex.galaxy.fragments;

import io.reactivex.functions.Consumer;
import okhttp3.Call;

final class ResultConsumer implements Consumer {

    final BrowserFragment owner;

    ResultConsumer(BrowserFragment owner) { this.owner = owner; }

    // Always ends with a NullPointerException.
    @Override
    public final void accept(Object value) {
        Call call = (Call) value;
        int i = BrowserFragment.DEFAULT_INT;
        owner.getClass();
        throw null;
    }
}
