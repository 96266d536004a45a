/*
 * Forwards a finished network Call to BrowserFragment's handler as message 20042015 with the call
 * attached, marking the page as loading first; without a handler the result is dropped.
 */
package me.zennovex.galaxy.fragments;

import app.network.ResultListener;
import okhttp3.Call;

final class ResultForwarder implements ResultListener {

    final BrowserFragment owner;

    ResultForwarder(BrowserFragment owner) { this.owner = owner; }

    @Override
    public final void onResult(Call call) {
        BrowserFragment outer = owner;
        if(outer.messageHandler != null){
        	outer.pageLoading = true;
            outer.messageHandler.sendMessage(outer.messageHandler.obtainMessage(20042015, call));
        }
    }
}
