package app.chat3;

import android.content.Context;
import android.content.pm.ShortcutManager;
import android.os.Build;

import java.util.ArrayList;

public final class ShortcutRefresher {
	public final void publishShortcuts(Context context, ArrayList arrayList) {
        context.getClass();
        if (Build.VERSION.SDK_INT >= 25) {
            ((ShortcutManager) context.getSystemService(ShortcutManager.class)).getMaxShortcutCountPerActivity();
        }
        z7.p_2 single = q7.j_2.c(arrayList).d(g8.i_2.b());
        ShortcutLoader shortcutLoader = new ShortcutLoader(this, context);
        new z7.n_2(single, shortcutLoader).d(g8.i_2.a()).a(new ShortcutObserver(context));
    }
}
