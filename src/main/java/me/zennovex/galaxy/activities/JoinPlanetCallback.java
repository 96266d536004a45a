/*
 * When the async call succeeds, takes the returned AppUser and starts the planet screen with a
 * join action carrying the user's id, password and name, then finishes the start screen. Errors
 * are ignored.
 */
package me.zennovex.galaxy.activities;

import android.content.Intent;

import subscriptions.AsyncCallback;
import app.data.AppUser;

final class JoinPlanetCallback extends AsyncCallback {

    final AcGalaxyBrowserStart browserStart;

    JoinPlanetCallback(AcGalaxyBrowserStart a) {
        browserStart = a;
    }

    @Override
    public void onSuccess(Object info) {
        // The result must be an AppUser, or this cast throws.
        AppUser user = (AppUser) info;
        String uid = user.id;
        String password = user.password;
        String nick = user.name;
        int userId;
        // A user id that is not a number is passed on as id -1.
        try {
            userId = Integer.parseInt(uid);
        } catch (java.lang.NumberFormatException e) {
            userId = -1;
        }
        Intent intent = new Intent(browserStart, AcGalaxyPlanet.class);
        intent.putExtra("action", "join");
        intent.putExtra("id", userId);
        intent.putExtra("pwd", password);
        intent.putExtra("name", nick);
        // CLEAR_TOP removes any activities above an existing planet screen in the task before that
        // screen is started.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        browserStart.startActivity(intent);
        browserStart.finish();
    }
    @Override
    public void onError(Throwable thr) { }
}
