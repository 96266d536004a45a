/*
 * For kind 0, reconciles the app's dynamic launcher shortcuts with a returned list of AppUser
 * entries; other kinds only cast the result to Boolean. The ids of the first three users are
 * checked against each existing shortcut id, shortcuts that neither match them nor belong to a
 * joined planet are removed, and a join shortcut for the chat's own user is added when no matching
 * shortcut for that user was found. Each shortcut's intent opens the planet activity with action
 * "join" and the user's id, password and name as extras.
 */
package app.chat2;

import android.content.Intent;
import android.os.Build;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import java.util.ArrayList;
import java.util.List;

import app.data.AppUser;
import subscriptions.AsyncCallback;
import me.zennovex.galachat.R;
import me.zennovex.galaxy.activities.AcGalaxyPlanet;

final class PlanetJoinCallback extends AsyncCallback {

    public final int kind;

    final ChatClient chat;

    public PlanetJoinCallback(ChatClient chat, int kind) {
        this.kind = kind;
        this.chat = chat;
    }

    @Override
    public final void onError(Throwable error) {
    }

    @Override
    public final void onSuccess(Object result) {
        switch (kind) {
            case 0:
                final ArrayList shortcutsNew = new ArrayList<>();
                ArrayList shortcutsRemove;
                List actualShortcuts;
                final ArrayList messages = (ArrayList) result;
                // Below API 25 (N_MR1) no shortcut is read or changed.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                    shortcutsRemove = new ArrayList<>();
                    actualShortcuts = ShortcutManagerCompat.getDynamicShortcuts(chat.context.getApplicationContext());
                    List ids = new ArrayList<>();
                    List<String> firstIds = new ArrayList<>();
                    List<String> allIds = new ArrayList<>();
                    ids.addAll(messages);
                    // firstIds holds the first three ids; allIds is built but not read.
                    for (int idx = 0; idx < ids.size(); idx++) {
                        // Each list element is cast to AppUser, so the result must hold only
                        // users.
                        AppUser user = (AppUser) ids.get(idx);
                        if (idx < 3) {
                            firstIds.add(user.id);
                        }
                        allIds.add(user.id);
                    }
                    ShortcutInfoCompat userShortcut = null;
                    for (int idx = 0; idx < actualShortcuts.size(); idx++) {
                        ShortcutInfoCompat shortcut = (ShortcutInfoCompat) actualShortcuts.get(idx);
                        // Since firstIds follows the list order, its index also indexes ids, giving
                        // the matching user.
                        if (firstIds.contains(shortcut.getId())) {
                            // With users "7", "9", "4" and a shortcut id "4", indexOf returns 2
                            // and ids.get(2) is user "4".
                            AppUser user = (AppUser) ids.get(firstIds.indexOf(shortcut.getId()));
                            Intent ppIntent = new Intent(chat.context, AcGalaxyPlanet.class);
                            ppIntent.setAction("join");
                            ppIntent.putExtra("action", "join");
                            // The id extra is an int, so user ids must be numeric strings;
                            // parseInt throws on any other.
                            ppIntent.putExtra("id", Integer.parseInt(user.id));
                            ppIntent.putExtra("pwd", user.password);
                            ppIntent.putExtra("name", user.name);
                            ShortcutInfoCompat.Builder scb = new ShortcutInfoCompat.Builder(chat.context, user.id);
                            scb.setShortLabel(String.valueOf(user.name));
                            scb.setLongLabel(String.valueOf(user.name));
                            scb.setIcon(IconCompat.createWithResource(chat.context, R.drawable.default_userpic));
                            scb.setIntent(ppIntent);
                            ShortcutInfoCompat built = scb.build();
                            // Ids are compared as strings: chat.userId 7 matches user id "7" but
                            // not "07".
                            if (user.id.equals(String.valueOf(chat.userId))) {
                                userShortcut = built;
                            }
                        } else if (chat.joinedPlanets.get(Integer.parseInt(shortcut.getId())) == null) {
                            shortcutsRemove.add(shortcut.getId());
                        }
                    }
                    if (userShortcut == null) {
                        Intent ppIntent = new Intent(chat.context, AcGalaxyPlanet.class);
                        ppIntent.setAction("join");
                        ppIntent.putExtra("action", "join");
                        // The id extra takes chat.userId directly instead of parsing a string as
                        // above.
                        ppIntent.putExtra("id", chat.userId);
                        ppIntent.putExtra("pwd", chat.password);
                        ppIntent.putExtra("name", chat.name);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                            // The shortcut id is String.valueOf(chat.userId), the same form the
                            // match above compares with, so a later run finds this shortcut as
                            // present.
                            ShortcutInfoCompat.Builder scb = new ShortcutInfoCompat.Builder(chat.context, String.valueOf(chat.userId));
                            scb.setShortLabel(String.valueOf(chat.name));
                            scb.setLongLabel(String.valueOf(chat.name));
                            scb.setIcon(IconCompat.createWithResource(chat.context, R.drawable.default_userpic));
                            scb.setIntent(ppIntent);
                            shortcutsNew.add(scb.build());
                        }
                    }
                    // Removals are applied before additions, and an empty list skips its platform
                    // call entirely.
                    if (shortcutsRemove.size() > 0) {
                        ShortcutManagerCompat.removeDynamicShortcuts(chat.context.getApplicationContext(), shortcutsRemove);
                    }
                    if (shortcutsNew.size() > 0) {
                        ShortcutManagerCompat.addDynamicShortcuts(chat.context.getApplicationContext(), shortcutsNew);
                    }
                }
                break;
            default:
                Boolean aBoolean = (Boolean) result;
                break;
        }
    }
}
