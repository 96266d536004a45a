/*
 * Async callback that redisplays the character list on the login activity when a refresh delivers
 * it. Unlike start-up handling it neither routes nor auto-joins, and errors are ignored.
 */
package me.zennovex.galaxy.activities;

import java.util.ArrayList;

import subscriptions.AsyncCallback;

final class LoginRefreshCallback extends AsyncCallback {
    final AcGalaxyLogin login;

    LoginRefreshCallback(AcGalaxyLogin loginActivity) {
        this.login = loginActivity;
    }

    @Override // e8.AsyncCallback
    public void onSuccess(Object result) {
        ArrayList arrayList;
        arrayList = (ArrayList) result;
        AcGalaxyLogin.showCharacters(this.login, arrayList);
    }

    @Override // e8.AsyncCallback
    public void onError(Throwable t) {
    }
}
