/*
 * Handles the stored character list at login start-up. It routes the login screen by how many
 * characters there are and shows them. If the login parameters carry a character id, it joins that
 * character's planet using the stored password and name.
 */
package me.zennovex.galaxy.activities;

import java.util.ArrayList;

import subscriptions.AsyncCallback;
import app.data.AppUser;

final class LoginAccountsCallback extends AsyncCallback {
    final AcGalaxyLogin login;

    LoginAccountsCallback(AcGalaxyLogin loginActivity) {
        this.login = loginActivity;
    }

    @Override // e8.AsyncCallback
    public void onSuccess(Object result) {
        ArrayList arrayList;
        arrayList = (ArrayList) result;
        // Routing runs before the list is shown, and it takes only the count.
        AcGalaxyLogin.routeAfterStart(this.login, arrayList.size());
        AcGalaxyLogin.showCharacters(this.login, arrayList);
        if (this.login.loginParams != null && this.login.loginParams.id != null) {
            // Join automatically with the character requested by the login parameters
            for (Object item : arrayList) {
                AppUser appUser = (AppUser) item;
                if (appUser.id.equals(this.login.loginParams.id)) {
                    this.login.joinPlanet(appUser.id, appUser.password, appUser.name);
                    // The loop stops at the first matching id; if no id matches, nothing is joined
                    // and only the shown list remains.
                    return;
                }
            }
        }
    }

    /**
     * Errors are ignored, so a failed load leaves the screen unrouted and with no list.
     */
    @Override // e8.AsyncCallback
    public void onError(Throwable t) {
    }
}
