package me.zennovex.galaxy.fragments;

import app.network.ResultListener;
import tasks.LoadFailure;

final class ResultForwarder implements ResultListener {

    final BrowserFragment owner;

    ResultForwarder(BrowserFragment owner) { this.owner = owner; }

    @Override
    public final void onResult(LoadFailure call) {
        BrowserFragment outer = owner;
        // Results that arrive when there is no handler are dropped; otherwise they are posted as
        // message 20042015 carrying the call.
        if(outer.messageHandler != null){
        	outer.onResultReceived();
            outer.messageHandler.sendMessage(outer.messageHandler.obtainMessage(20042015, call));
        }
    }
}
