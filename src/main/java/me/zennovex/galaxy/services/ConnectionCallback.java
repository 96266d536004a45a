/*
 * Receives a ChatClient from a single-value reactive source and starts it with the service's
 * notification setting. If that client was already started, the cached session is cleared, a new
 * client is fetched from getSession, and the old one is closed before the new one starts. Any
 * exception on this path calls reconnectDelayed(10000). Errors from the source itself are ignored.
 */
package me.zennovex.galaxy.services;

import app.chat2.ChatClient;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

final class ConnectionCallback implements SingleObserver<Object> {
    final SvGalaxy galaxy;

    ConnectionCallback(SvGalaxy svgalaxy) {
        galaxy = svgalaxy;
    }

    @Override
    public final void onSuccess(Object obj) {
        ChatClient chatsession = (ChatClient) obj;
        SvGalaxy svgalaxy = galaxy;
        try {
            // The flag is set on the client and, when a connection exists, on the connection too,
            // so both carry the same value.
            boolean enabled = chatsession.notificationsEnabled = svgalaxy.notificationEnabled;
            if (chatsession.connection != null) {
                chatsession.connection.notificationsEnabled = enabled;
            }
            // A session that is already in use gets replaced by a fresh one.
            if (chatsession.isStarted()) {
                svgalaxy.session = null;
                ChatClient fresh = svgalaxy.getSession();
                chatsession.close("me.zennovex.galaxy.new_connection");
                chatsession = fresh;
            }
            chatsession.start();
        } catch (Exception exception) {
            svgalaxy.reconnectDelayed(10000);
        }
    }

    @Override
    public final void onError(Throwable throwable) {
    }

    @Override
    public final void onSubscribe(Disposable handle) {
    }
}
