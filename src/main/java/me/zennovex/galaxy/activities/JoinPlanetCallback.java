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
        AppUser uo = (AppUser) info;
        String uid = uo.id;
        String password = uo.password;
        String nick = uo.name;
        int planet;
        // A user id that is not a number is passed on as planet id -1.
        try {
            planet = Integer.parseInt(uid);
        } catch (java.lang.NumberFormatException e) {
            planet = -1;
        }
        Intent intent = new Intent(browserStart, AcGalaxyPlanet.class);
        intent.putExtra("action", "join");
        intent.putExtra("id", planet);
        intent.putExtra("pwd", password);
        intent.putExtra("name", nick);
        // CLEAR_TOP removes activities above an existing planet screen; this start screen finishes
        // so back does not return to it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        browserStart.startActivity(intent);
        browserStart.finish();
    }
    @Override
    public void onError(Throwable thr) { }
}
