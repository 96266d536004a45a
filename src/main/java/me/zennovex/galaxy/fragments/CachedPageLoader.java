/*
 * Rebuilds the last saved page for a BrowserFragment as an RxJava Single source. It reads two
 * cache files, chosen by owner.isDialog: the page content and a JSON details file. PageModelSaver
 * and PageDetailsSaver write files with these same names. The content becomes the model's name,
 * and the JSON fills url, history, scripts, headers and orientation. The model is then labelled by
 * comparing its saved orientation with the fragment's current one, and emitted once through
 * onSuccess.
 */
package me.zennovex.galaxy.fragments;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Iterator;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import me.zennovex.galaxy.http.PageModel;

import org.json.JSONException;
import org.json.JSONObject;

final class CachedPageLoader implements SingleOnSubscribe {
    final BrowserFragment owner;

    CachedPageLoader(BrowserFragment browserFragment) {
        this.owner = browserFragment;
    }

    @Override
    public final void subscribe(SingleEmitter callback) throws IOException {
        BufferedReader r;
        String line;
        StringBuilder content = new StringBuilder();
        // readLine drops line terminators and each line gets '\n' back, so "a\r\nb" is read as
        // "a\nb\n", with a trailing newline added.
        r = new BufferedReader(new FileReader(new File(owner.requireContext().getCacheDir(), owner.isDialog ? "/lastdialog.cache" : "/lastpage.cache")));
        while ((line = r.readLine()) != null)
            content.append(line).append('\n');
        r.close();
        String strContent = content.toString();

        content = new StringBuilder();
        r = new BufferedReader(new FileReader(new File(owner.requireContext().getCacheDir(), owner.isDialog ? "/lastdialogdetails.cache" : "/lastpagedetails.cache")));
        while ((line = r.readLine()) != null)
            content.append(line).append('\n');
        r.close();
        String details = content.toString();

        PageModel m = null;
        try {
            JSONObject json = new JSONObject(details);
            m = new PageModel(json.optString("url"));
            m.history = json.optBoolean("history");
            m.scripts = json.optBoolean("scripts");
            JSONObject headers = json.optJSONObject("headers");
            // Each header value is copied as a string through optString, so non-string JSON values
            // end up in their text form.
            for (Iterator<String> iter = headers.keys(); iter.hasNext(); ) {
                String key = iter.next();
                m.headers.put(key, headers.optString(key));
            }
            m.orientation = json.optInt("orientation");
        } catch (JSONException ignored) {/*NOP*/}

        m.name = strContent;
        // A different saved orientation means the page is being restored after a rotation, so the
        // model takes the current orientation. Otherwise it is labelled "deleted" and stamped with
        // the fragment's saveInstanceTime.
        if (owner.orientation != m.orientation) {
            m.label = "rotation";
            m.orientation = owner.orientation;
        } else {
            m.label = "deleted";
            m.lastAccess = owner.saveInstanceTime;
        }

        callback.onSuccess(m);
    }
}
