/*
 * Handles the server reply listing picture values for the login screen's saved characters, in a
 * JSON object keyed by user id. Each user's picture is compared with field "2" of its entry, and
 * the list is saved through uploadCharacters only when something changed. Network failures,
 * unsuccessful responses and malformed JSON all still end in selectAllCharacters; only a missing
 * adapter returns early.
 */
package me.zennovex.galaxy.activities;

import java.io.IOException;
import java.util.Iterator;

import app.data.AppUser;
import okhttp3.Response;
import app.network.ResponseCallback;
import org.json.JSONException;
import org.json.JSONObject;

final class LoginJsonCallback implements ResponseCallback {
    final AcGalaxyLogin login;

    LoginJsonCallback(AcGalaxyLogin activity) {
        this.login = activity;
    }

    @Override
    public final void onFailure(IOException e) {
        AcGalaxyLogin.selectAllCharacters(this.login);
    }

    @Override
    public final void onResponse(Response response) throws IOException {
        AcGalaxyLogin loginActivity = this.login;

        // A null response or a status outside 200–299 skips the update but still reaches
        // selectAllCharacters at the end.
        if (response != null && response.isSuccessful()) {
            String text = response.body().string();

            try {
                JSONObject json = new JSONObject(text);
                boolean changed = false;

                // Returning here also skips selectAllCharacters, unlike the JSON error path, which
                // falls through to it.
                if (loginActivity.characterAdapter == null) {
                    return;
                }

                Iterator iterator = loginActivity.characterAdapter.items.iterator();

                while(iterator.hasNext()) {
                    AppUser user = (AppUser)iterator.next();
                    // A user whose id is absent from the object, or maps to something other than
                    // an object, keeps the current picture.
                    JSONObject jsonObj = json.optJSONObject(user.id);
                    if (jsonObj != null) {
                        // Field "2" holds the picture; a missing field gives "" and so counts as a
                        // change for a non-empty picture.
                        String state = jsonObj.optString("2");
                        if (!state.equals(user.pic)) {
                            user.pic = state;
                            changed = true;
                        }
                    }
                }

                // Characters are saved only when at least one picture differs, for example a user
                // with pic "a" receiving "b".
                if (changed) {
                    AcGalaxyLogin.uploadCharacters(loginActivity, loginActivity.characterAdapter.items);
                }
            } catch (JSONException e) {

            }
        }

        AcGalaxyLogin.selectAllCharacters(loginActivity);
    }
}
