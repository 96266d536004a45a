/*
 * On success, and only on API 25 or later, finds the dynamic launcher shortcut whose id equals the
 * nickname and replaces it through updateShortcuts with one built under the same id: a fixed
 * label, the default userpic icon and an intent opening the login activity with action "start".
 */
package app.chat2;

import android.content.Intent;
import android.os.Build;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import subscriptions.AsyncCallback;
import me.zennovex.galachat.R;
import me.zennovex.galaxy.activities.AcGalaxyLogin;

final class NotificationUpdateCallback extends AsyncCallback {
    final ChatClient chat;

    final String nickname;

    NotificationUpdateCallback(ChatClient chat, String nickname) {
        this.chat = chat;
        this.nickname = nickname;
    }

    @Override
    public final void onError(Throwable error) {

    }

    @Override
    public final void onSuccess(Object result) {
        ArrayList messages = (ArrayList) result;
        // Below API 25 (N_MR1) the callback changes nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            List shortcuts = ShortcutManagerCompat.getDynamicShortcuts(chat.context.getApplicationContext());
            Iterator iterator = shortcuts.iterator();
            while (iterator.hasNext()) {
                ShortcutInfoCompat sc = (ShortcutInfoCompat) iterator.next();
                // The id must equal the nickname exactly, case included.
                if (sc.getId().equals(nickname)) {
                    ShortcutInfoCompat newSc;
                    Intent ppIntent = new Intent(chat.context, AcGalaxyLogin.class);
                    ppIntent.setAction("start");
                    // Reusing the found shortcut's id is what lets updateShortcuts replace it
                    // instead of adding another.
                    ShortcutInfoCompat.Builder scb = new ShortcutInfoCompat.Builder(chat.context, nickname);
                    scb.setShortLabel("Galachat");
                    scb.setLongLabel("Galachat");
                    scb.setIcon(IconCompat.createWithResource(chat.context, R.drawable.default_userpic));
                    scb.setIntent(ppIntent);
                    newSc = scb.build();
                    ArrayList<ShortcutInfoCompat> shList = new ArrayList<>();
                    shList.add(newSc);
                    ShortcutManagerCompat.updateShortcuts(chat.context.getApplicationContext(), shList);
                    // Only the first matching shortcut is rebuilt; the loop stops here.
                    break;
                }
            }
            // Whether or not it was found, the nickname shortcut is then passed to removeDynamicShortcuts.
            List<String> aliveNotification = new ArrayList<>();
            aliveNotification.add(nickname);
            ShortcutManagerCompat.removeDynamicShortcuts(chat.context.getApplicationContext(), aliveNotification);
        }
    }
}
