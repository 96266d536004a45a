package app.chat2;

import android.content.Intent;
import android.os.Build;

import androidx.core.graphics.drawable.IconCompat;

import java.util.ArrayList;
import java.util.List;

import app.data.AppUser;
import e8.a_2;
import me.zennovex.galachat.R;
import me.zennovex.galaxy.activities.AcGalaxyPlanet;
import z.m;
import z.n_2;
import z.q_2;

final class PlanetJoinCallback extends a_2 {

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
        // Kind 0 syncs planet shortcuts with the loaded user list; other kinds expect a Boolean.
        switch (kind) {
            case 0:
                final ArrayList shortcutsNew = new ArrayList<>();
                ArrayList shortcutsRemove;
                List actualShortcuts;
                final ArrayList messages = (ArrayList) result;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                    shortcutsRemove = new ArrayList<>();
                    actualShortcuts = q_2.c(chat.context.getApplicationContext());
                    List ids = new ArrayList<>();
                    List<String> idsRm = new ArrayList<>();
                    List<String> idsRmL = new ArrayList<>();
                    ids.addAll(messages);
                    // idsRm holds the first three ids; idsRmL is built but not read.
                    for (int idx = 0; idx < ids.size(); idx++) {
                        AppUser user = (AppUser) ids.get(idx);
                        if (idx < 3) {
                            idsRm.add(user.id);
                        }
                        idsRmL.add(user.id);
                    }
                    n_2 pInt = null;
                    for (int idx = 0; idx < actualShortcuts.size(); idx++) {
                        n_2 shortcut = (n_2) actualShortcuts.get(idx);
                        // Since idsRm follows the list order, its index also indexes ids, giving
                        // the matching user.
                        if (idsRm.contains(shortcut.e())) {
                            AppUser user = (AppUser) ids.get(idsRm.indexOf(shortcut.e()));
                            Intent ppIntent = new Intent(chat.context, AcGalaxyPlanet.class);
                            ppIntent.setAction("join");
                            ppIntent.putExtra("action", "join");
                            // parseInt throws on a non-numeric id.
                            ppIntent.putExtra("id", Integer.parseInt(user.id));
                            ppIntent.putExtra("pwd", user.password);
                            ppIntent.putExtra("name", user.name);
                            m scb = new m(chat.context, user.id);
                            scb.k(String.valueOf(user.name));
                            scb.h(String.valueOf(user.name));
                            scb.e(IconCompat.e(chat.context, R.drawable.default_userpic));
                            scb.f(ppIntent);
                            n_2 built = scb.a();
                            // Only a rebuilt shortcut for the current user counts; others are
                            // built and dropped.
                            if (user.id.equals(String.valueOf(chat.userId))) {
                                pInt = built;
                            }
                        } else if (chat.joinedPlanets.get(Integer.parseInt(shortcut.e())) == null) {
                            shortcutsRemove.add(shortcut.e());
                        }
                    }
                    // With no matching shortcut for the current user, a new one is made from the
                    // client's own credentials.
                    if (pInt == null) {
                        Intent ppIntent = new Intent(chat.context, AcGalaxyPlanet.class);
                        ppIntent.setAction("join");
                        ppIntent.putExtra("action", "join");
                        ppIntent.putExtra("id", chat.userId);
                        ppIntent.putExtra("pwd", chat.password);
                        ppIntent.putExtra("name", chat.userName);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                            m scb = new m(chat.context, String.valueOf(chat.userId));
                            scb.k(String.valueOf(chat.userName));
                            scb.h(String.valueOf(chat.userName));
                            scb.e(IconCompat.e(chat.context, R.drawable.default_userpic));
                            scb.f(ppIntent);
                            shortcutsNew.add(scb.a());
                        }
                    }
                    // Empty lists are skipped so no call is made with nothing to do.
                    if (shortcutsRemove.size() > 0) {
                        q_2.f(chat.context.getApplicationContext(), shortcutsRemove);
                    }
                    if (shortcutsNew.size() > 0) {
                        q_2.a(chat.context.getApplicationContext(), shortcutsNew);
                    }
                }
                break;
            default:
                Boolean aBoolean = (Boolean) result;
                break;
        }
    }
}
