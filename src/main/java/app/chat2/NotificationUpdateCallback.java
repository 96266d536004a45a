package app.chat2;

import android.content.Intent;
import android.os.Build;

import androidx.core.graphics.drawable.IconCompat;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import e8.a_2;
import me.zennovex.galachat.R;
import me.zennovex.galaxy.activities.AcGalaxyLogin;
import z.m;
import z.n_2;
import z.q_2;

final class NotificationUpdateCallback extends a_2 {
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
        // The message list is not read; the result only triggers the shortcut refresh.
        ArrayList messages = (ArrayList) result;
        // Shortcuts need Android 7.1 or later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            List shortcuts = q_2.c(chat.context.getApplicationContext());
            Iterator iterator = shortcuts.iterator();
            while (iterator.hasNext()) {
                n_2 sc = (n_2) iterator.next();
                // Only the shortcut whose id equals nickname is rebuilt, pointing at the login
                // screen.
                if (sc.e().equals(nickname)) {
                    n_2 newSc;
                    Intent ppIntent = new Intent(chat.context, AcGalaxyLogin.class);
                    ppIntent.setAction("start");
                    m scb = new m(chat.context, nickname);
                    scb.k("Galachat");
                    scb.h("Galachat");
                    scb.e(IconCompat.e(chat.context, R.drawable.default_userpic));
                    scb.f(ppIntent);
                    newSc = scb.a();
                    ArrayList<n_2> shList = new ArrayList<>();
                    shList.add(newSc);
                    q_2.h(chat.context.getApplicationContext(), shList);
                    break;
                }
            }
            // Whether or not it was found, the nickname shortcut is then passed to q_2.f.
            List<String> aliveNotification = new ArrayList<>();
            aliveNotification.add(nickname);
            q_2.f(chat.context.getApplicationContext(), aliveNotification);
        }
    }
}
