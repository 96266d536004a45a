/*
 * Publishes launcher shortcuts for a list of planets without blocking the caller: the list is
 * wrapped in a Single, mapped by ShortcutLoader on the io scheduler, and delivered on the
 * computation scheduler to ShortcutObserver.
 */
package app.chat3;

import android.content.Context;
import android.content.pm.ShortcutManager;
import android.os.Build;

import java.util.ArrayList;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

public final class ShortcutRefresher {
	public final void publishShortcuts(Context context, ArrayList arrayList) {
        // Throws NullPointerException at once on a null context.
        context.getClass();
        if (Build.VERSION.SDK_INT >= 25) {
            context.getSystemService(ShortcutManager.class).getMaxShortcutCountPerActivity();
        }
        Single<Object> single = Single.<Object>just(arrayList).subscribeOn(Schedulers.io());
        ShortcutLoader shortcutLoader = new ShortcutLoader(this, context);
        single.map(shortcutLoader).observeOn(Schedulers.computation()).subscribe(new ShortcutObserver(context));
    }
}
